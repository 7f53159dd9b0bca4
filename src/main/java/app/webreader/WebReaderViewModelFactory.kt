/*
 * Builds WebReaderViewModel instances from the arguments it holds, passing each one through
 * unchanged.
 */
package app.webreader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.firebase.FirebaseManager
import com.dalnotix.android.OrgFeatureLiveData

/**
 * Creates WebReaderViewModel instances
 */
class WebReaderViewModelFactory(
    private val bundleHistoryId: String,
    private val bundleIndex: Int,
    private val slug: String,
    private val orgDataLiveData: OrgFeatureLiveData,
    private val storage: FirebaseManager?

) :
    ViewModelProvider.Factory {
    /**
     * modelClass is ignored and the result is an unchecked cast to T, so callers must request
     * WebReaderViewModel.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        WebReaderViewModel(
            bundleHistoryId = bundleHistoryId,
            slug = slug,
            bundleIndex = bundleIndex,
            orgDataLiveData = orgDataLiveData,
            storage = storage
        ) as T
}
