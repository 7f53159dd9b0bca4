/*
 * Renders a code-entry widget in Compose: a short text field, a status message and a submit button
 * stacked in a column. Each edit clears the previous code-check state through resetCodeState
 * before the new text is passed up. The caller supplies sheetCodeState, which DisplayMessage maps
 * to an error, loading or success line. The button sends qId to onWidgetClicked and is enabled
 * only when the text is non-empty and a device is connected.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.learning.fragments.views.utils.getButtonState

@Composable
private fun DisplayMessage(
    sheetCodeState: NetworkState?,
    textValue: String,
    invalidCodeMessage: String,
    codeLoadingMessage: String,
    codeSuccessMessage: String?,
) {
    // A null state gives a null status, so no branch matches and no message is shown. Messages
    // also stay hidden while the text is empty, whatever the status.
    val mStatus = sheetCodeState?.status
    if (mStatus == Status.FAILED && textValue.isNotEmpty()){
        DisplayWidgetMessageView(message = invalidCodeMessage, color = Color.Red)
    }
    else if(mStatus == Status.RUNNING && textValue.isNotEmpty()){
        DisplayWidgetMessageView(message = codeLoadingMessage, color = colorResource(id = R.color.green_assign_course))
    }
    else if(mStatus == Status.SUCCESS && textValue.isNotEmpty()){
        // A null success message shows nothing, even when the status is SUCCESS.
        codeSuccessMessage?.let {
            DisplayWidgetMessageView(message = codeSuccessMessage, color = colorResource(id = R.color.green_assign_course))
        }
    }
}

@Composable
fun DisplayWidgetMessageView(
    message: String,
    color: Color
) {
    Text( text = message, modifier = Modifier.padding(top = 8.dp), color = color,  fontWeight = FontWeight.W600, fontSize = 12.sp)
}

@Composable
 fun DisplayWidgetView(
    modifier: Modifier = Modifier,
    title: String,
    qId: String,
    textValue: String,
    buttonText: String,
    deviceConnected: Boolean,
    invalidCodeMessage: String,
    codeLoadingMessage: String,
    codeSuccessMessage: String?,
    onValueChange: (String)-> Unit,
    onWidgetClicked: (String)->Unit,
    sheetCodeState: NetworkState?,
    resetCodeState: ()->Unit
) {

    // This one flag drives enabled, alpha and both colour choices below, so they stay in step. For
    // example, "CDD" with deviceConnected false gives a disabled button with neutral colours.
    val buttonEnabled = textValue.isNotEmpty() && deviceConnected

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The reset runs before onValueChange, so the status left over from the old text is
        // cleared before the new value is reported.
        DisplayShortEditText(Modifier, title, textValue){
            resetCodeState()
            onValueChange(it)
        }

        DisplayMessage(
            sheetCodeState = sheetCodeState,
            textValue = textValue,
            invalidCodeMessage = invalidCodeMessage,
            codeLoadingMessage = codeLoadingMessage,
            codeSuccessMessage = codeSuccessMessage)

        Button(
            onClick = {
                onWidgetClicked(qId)
            },
            modifier = Modifier
                .padding(top = 8.dp)
                .alpha(buttonEnabled.getButtonState())
                .fillMaxWidth()
                .background(Color.Green),
            enabled = buttonEnabled,
            shape = MaterialTheme.shapes.medium,
            colors = ButtonDefaults
                .buttonColors(containerColor = colorResource(id = if (buttonEnabled)
                    R.color.action_800
                else R.color.neutral_300))
        ) {
            Text(
                text = buttonText,
                color = colorResource(id = if (buttonEnabled)
                    R.color.white
                else R.color.neutral_900)
            )
        }

    }
}


@Preview
@Composable
fun DisplayWidgetViewPreview() {
    // With sheetCodeState null the preview shows no status message. "CDD" with a connected device
    // gives an enabled button.
    DisplayWidgetView(
        modifier = Modifier,
        title = "title",
        qId = "34",
        textValue = "CDD",
        buttonText = "Enter",
        deviceConnected = true,
        invalidCodeMessage = "Error",
        codeLoadingMessage = "Loading ...",
        codeSuccessMessage = "auto filled",
        onValueChange = {},
        onWidgetClicked = {},
        sheetCodeState = null,
        resetCodeState = {}
    )
}
