package app.library

import android.view.View

/** The sort, download and language buttons of the library's newer header row. */
interface LibraryOptionsListener {
    fun onSortSelected(view: View, downloadedOnlyMode: Boolean)

    fun onDownloadSelected(view: View, downloadedOnlyMode: Boolean)

    fun onLanguageSelected(view: View, downloadedOnlyMode: Boolean)
}
