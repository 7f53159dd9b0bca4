package app.language

import com.dalnotix.android.utils.ResultCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateLanguageCallback<T>(private val callback: ResultCallback<Boolean>) : Callback<T> {
    /**
     * Reports true for a successful response; an error status or onFailure reports an error.
     */
    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            callback.onSuccess(true)
        } else {
            callback.onError(response.message().ifEmpty { "error" })
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        callback.onError(t.localizedMessage ?: "error")
    }
}
