/*
 * Builds a CurrentTitleViewModel from titleId and the library manager and casts it unchecked to
 * whatever class is requested, ignoring modelClass.
 */
package app.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnotix.android.library.LibraryManager

class CurrentTitleViewModelFactory(
    private val titleId: String?,
    private val libraryManager: LibraryManager,
): ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        CurrentTitleViewModel(titleId, libraryManager) as T
}
