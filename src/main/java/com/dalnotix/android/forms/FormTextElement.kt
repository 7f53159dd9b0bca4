/*
 * Provides Compose pieces for form text: an HTML-rendered body line, a header with an optional
 * subheader, and a title for a list of options. The header style depends only on whether
 * headerType equals the LARGE type string, and every other value gets bodyLarge.
 */
package com.dalnotix.android.forms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnotix.android.forms.api.FormHeaderType

import html.HtmlText

@Composable
fun DisplayFormTextView(modifier: Modifier = Modifier, title: String) {
    // The caller's modifier is extended with fillMaxWidth, so the HTML text spans the full row.
    HtmlText(
        title,
        modifier.fillMaxWidth(),
        style = MaterialTheme.typography.bodyLarge
    )
}

@Composable
fun DisplayHeaderText(
    modifier: Modifier = Modifier,
    title: String,
    headerType : String,
    subHeaderText: String?
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            style = if (headerType == FormHeaderType.LARGE.type) MaterialTheme.typography.titleMedium
            else MaterialTheme.typography.bodyLarge
        )

        // Null and empty subheaders are both skipped, so the !! below only ever sees a non-null
        // value.
        if (subHeaderText.isNullOrEmpty().not()) {
            Text(
                text = subHeaderText!!,
                modifier = Modifier.padding(top = 8.dp),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

@Composable
fun FormOptionsTitleUi(title: String){
    // The explicit 16.sp replaces the font size from titleMedium, while the style's other
    // attributes still apply.
    Text(
        text = title,
        modifier = Modifier.padding(bottom = 8.dp),
        fontSize = 16.sp,
        style = MaterialTheme.typography.titleMedium
    )
}
