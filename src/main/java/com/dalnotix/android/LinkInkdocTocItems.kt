package com.dalnotix.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.liveview.InkdocViewData
import coil.compose.AsyncImage
import com.dalnotix.android.axis.DisplayTocChapterName

/** The inkdoc's thumbnail above a linked inkdoc's contents; nothing without a URL. */
@Composable
fun displayInkdocImage(thumbnailUrl: String?) {
    if (!thumbnailUrl.isNullOrEmpty()) {
        AsyncImage(
            model = thumbnailUrl,
            contentDescription = "",
            modifier = Modifier.height(142.dp).padding(horizontal = 16.dp, vertical = 8.dp),
        )
    }
}

/**
 * The linked chapter's name and its exhibits (every exhibit when no chapter is linked); an exhibit
 * is tappable only online, and the selected one is highlighted.
 */
@Composable
fun liveViewTocItems(
    chapterId: String,
    deviceConnected: Boolean,
    data: InkdocViewData?,
    selectedExhibitId: String?,
    onExhibitClick: (String) -> Unit,
) {
    data?.allChapters?.get(chapterId)?.let { chapter ->
        DisplayTocChapterName(Modifier.fillMaxWidth(), chapter.title.orEmpty(), chapter.designation, chapter.enumeration, null)
    }
    data?.exhibitToChapterMap?.filterValues { chapterId.isEmpty() || it == chapterId }?.keys?.forEach { exhibitId ->
        displayExhibitName(
            modifier = Modifier.fillMaxWidth(),
            exhibit = data.allExhibits[exhibitId]?.title.orEmpty(),
            enabled = deviceConnected,
            isSelectedExhibit = exhibitId == selectedExhibitId,
            onExhibitClick = { onExhibitClick(exhibitId) },
        )
    }
}
