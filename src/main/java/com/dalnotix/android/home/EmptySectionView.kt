package com.dalnotix.android.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import b2.b_2
import com.dalnotix.android.axis.R
import n0.k2_2
import n0.n4_2

/**
 * The message is shown exactly as given. An empty string still lays out a full-width column with
 * no visible text.
 */
@Composable
fun EmptySectionBody(message: String) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        n4_2.b(
            text = message,
            style = k2_2.c().a().c(b_2.a(R.color.neutral_600)),
        )
    }
}
