package typography

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.res.colorResource
import com.dalnotix.android.axis.R

/**
 * Text style of a course's due-date line: the theme's small body text in the secondary text colour.
 */
@Composable
fun dueDateTextStyle(): TextStyle =
    MaterialTheme.typography.bodySmall.copy(color = colorResource(R.color.neutral_600))
