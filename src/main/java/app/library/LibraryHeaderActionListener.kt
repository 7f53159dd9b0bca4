package app.library

import android.view.View

/** The sort and settings buttons of the library's header row. */
interface LibraryHeaderActionListener {
    fun onSortRequested(view: View, downloadedOnlyMode: Boolean)

    fun onSettingsRequested(view: View, downloadedOnlyMode: Boolean)
}
