/*
 * Emits a one-shot signal telling whether the title named at construction appears among the titles
 * DeletedBundlesLiveData reports. Each source emission maps to a fresh OneShotValue, so an
 * observer can consume each verdict once.
 */
package app.library

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.dalnotix.android.axis.learning.CurrentTitleRemoval
import com.dalnotix.android.library.DeletedBundlesLiveData
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.android.utils.OneShotValue

class CurrentTitleViewModel(
    private val titleName: String?,
    private val libraryManager: LibraryManager,
): ViewModel() {
    private val libraryFlow = DeletedBundlesLiveData(libraryManager)

    private val currentTitleRemoval: LiveData<OneShotValue<CurrentTitleRemoval>> =
        libraryFlow.map { titles ->
            OneShotValue(
                when {
                    // A null or blank name always yields retained, even if the deleted titles
                    // contain a blank entry.
                    titleName.isNullOrBlank() -> CurrentTitleRemoval.CurrentTitleRetained
                    titleName in titles -> CurrentTitleRemoval.CurrentTitleRemoved
                    else -> CurrentTitleRemoval.CurrentTitleRetained
                }
            )
        }

    fun currentTitleRemoval() = currentTitleRemoval
}
