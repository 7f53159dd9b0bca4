package styles

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.dalnotix.android.axis.R

/** The small bold caption of a notice's status line (urgent, new, date). */
@Composable
fun statusTextStyle(): TextStyle =
    MaterialTheme.typography.labelMedium.copy(color = colorResource(R.color.neutral_600), fontWeight = FontWeight.Bold)
