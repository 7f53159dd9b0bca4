/*
 * Makes each library cell clickable and forwards clicks to the cell itself, which requires the
 * item view to be a LibraryItemView.
 */
package app.library

import android.view.View
import com.dalnotix.android.view.LibraryItemView
import com.dalnotix.android.view.RecyclerWithHeaderAndFooter

class LibraryCellViewHolder(private val mItemView: View) : RecyclerWithHeaderAndFooter.HeaderFooterViewHolder(mItemView), View.OnClickListener {

    init {
        mItemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        (v as LibraryItemView).notifyItemClicked()
    }
}
