/*
 * Renders one day's section of a notebook: a formatted date heading, then a card per highlight
 * showing chapter title, exhibit title, the highlighted passage and, when present, the note text.
 * NotebookDateSection passes its click callback down to each card, which reports that highlight's
 * exhibit and note ids when tapped. The Display composables fix the color, weight and typography
 * for each text role.
 */
package app.liveview

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.R

@Composable
private fun DateSortedHighlight(
    highlight: NotebookDayHighlightData,
    modifier: Modifier = Modifier,
    onClick: ((exhibitId: String, noteId: String) -> Unit)
) {
    Surface(
        modifier.clickable {
            onClick(highlight.exhibitId, highlight.noteId)
        }
            .background(Color.White)
    ) {
        Column {
            DisplayNoteChapterName(highlight.chapterTitle, Modifier.padding(4.dp))
            DisplayNoteExhibitName(highlight.exhibitTitle, Modifier.padding(4.dp))
            DisplayNoteHighlightedText(highlight.highlightedText, Modifier.padding(8.dp))
            // Content is optional; when it is null neither the divider nor the note text is drawn,
            // so the card ends after the highlighted passage.
            highlight.content?.run {
                Divider(Modifier.padding(vertical = 4.dp))
                DisplayNoteContentText(this, Modifier.padding(4.dp))
            }
            // A closing divider under every card separates consecutive highlights.
            Divider()
        }
    }
}


@Composable
fun NotebookDateSection(
    dateSection: NotebookDayData,
    modifier: Modifier = Modifier,
    onNotebookItemClick: ((exhibitId: String, noteId: String) -> Unit)
) {
    Column(modifier) {
        Text(
            formatDate(dateSection.displayDate),
            modifier.padding(vertical = 8.dp),
            style = MaterialTheme.typography.titleMedium
        )
        // Highlights render in the order the list holds them, with no sorting here.
        dateSection.highlights.forEach { highlight ->
            DateSortedHighlight(highlight, Modifier.padding(vertical = 16.dp), onClick = onNotebookItemClick)
        }
    }
}

@Composable
fun DisplayNoteChapterName(
    chapterTitle: String,
    modifier: Modifier = Modifier
) {
    Text(
        chapterTitle,
        modifier,
        color = colorResource(id = R.color.neutral_900),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.bodyLarge
    )
}

@Composable
fun DisplayNoteExhibitName(
    exhibitTitle: String,
    modifier: Modifier = Modifier
) {
    Text(
        exhibitTitle,
        modifier,
        color = colorResource(id = R.color.neutral_600),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.bodyLarge
    )
}


@Composable
fun DisplayNoteHighlightedText(
    highlightedText: String,
    modifier: Modifier = Modifier
) {
    // The yellow background sits inside any padding the caller passes, so the card's 8dp padding
    // leaves a margin around the marked text.
    Text(
        highlightedText,
        modifier.background(Color.Yellow),
        style = MaterialTheme.typography.bodyMedium
    )

}

@Composable
fun DisplayNoteContentText(
    noteText: String,
    modifier: Modifier = Modifier
) {
    Text(
        noteText,
        modifier,
        style = MaterialTheme.typography.bodyLarge
    )
}
