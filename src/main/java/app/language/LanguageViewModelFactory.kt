/*
 * Builds a LanguageViewModel from its repository, user id and language list for whatever class is
 * requested, casting the result to T.
 */
package app.language

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LanguageViewModelFactory(
    private val repository: LanguageRepositoryImpl,
    private val userId: String,
    private val languages: List<String>,
) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LanguageViewModel(repository, userId, languages) as T
    }
}
