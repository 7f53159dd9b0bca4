package app.language

import com.dalnotix.android.utils.ResultCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SavePreferenceCallback<T>(private val callback: ResultCallback<Boolean>) : Callback<T> {
    /**
     * Reports true for any response that arrives; only onFailure reports an error.
     */
    override fun onResponse(call: Call<T>, response: Response<T>) {
        callback.onSuccess(true)
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        callback.onError(t.localizedMessage ?: "error")
    }
}
