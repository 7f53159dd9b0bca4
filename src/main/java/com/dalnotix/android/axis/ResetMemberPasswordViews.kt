/*
 * Draws two full-height Compose screens for resetting a member's password: a warning screen whose
 * reset button works only while the network is connected, and a success screen that shows the
 * temporary password with a done button. Both use the same layout, an upper weighted column with
 * the image and text above a lower column holding one button whose size and shape depend on
 * isPhone. Neither screen keeps state. Each action goes up through its callback, so the caller
 * decides what happens on reset or done.
 */
package com.dalnotix.android.axis

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

//UI for screen after resetting a member's password, showing the temporary password
@Composable
fun PasswordResetSuccessScreen(
    isPhone: Boolean,
    tempPassword: String,
    memberName: String,
    onDoneClick: () -> Unit
) {
    // The image box is 200dp square and its 80dp top padding sits inside that box, so the drawing
    // itself gets 200 by 120dp. titleBottomPadding is used as the top padding of the title below
    // the image.
    var imageSize = 200.dp
    var paddingTop = 80.dp
    var titleBottomPadding = 81.dp
    Column(
        Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives this column all the height the button does not need. Inside the
        // fillMaxHeight parent, that pins the button column to the bottom of the screen.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.reset_password_confirmation),
                contentDescription = "lock",
                Modifier
                    .width(imageSize)
                    .height(imageSize)
                    .padding(top = paddingTop)
            )
            // memberName fills the format argument of password_set_message.
            Text(
                stringResource(id = R.string.password_set_message, memberName),
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = titleBottomPadding, end = 16.dp),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                stringResource(id = R.string.temporary_password_message),
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp),
                color = colorResource(id = R.color.neutral_600),
                fontSize = 18.sp
            )
            // The password Text wraps its own width, so this centering column puts it in the
            // middle. The two messages above fill the width and start at the left edge.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 38.dp, end = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    tempPassword,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // On non-phone devices the button column gets 16dp of bottom space. On phones the button
        // sits flush against the bottom edge.
        Column(
            if (isPhone) {
                Modifier
            } else {
                Modifier.padding(bottom = 16.dp)
            } ,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // On a phone the button is a full-width 48dp rectangle. Otherwise it is a fixed 344 by
            // 42dp button with 30dp rounded corners, which the outer column centers horizontally.
            Button(
                onClick = onDoneClick,
                Modifier
                    .then(
                        if (isPhone) {
                            Modifier.fillMaxWidth().height(48.dp)
                        } else {
                            Modifier.width(344.dp).height(42.dp)
                        }
                    ),
                shape = if (isPhone) RectangleShape else RoundedCornerShape(30.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = colorResource(id = R.color.assign_course_fab_blue)
                )
            ) {
                // The label is drawn by doneButtonContent, which is given this button's row scope.
                ComposableSingletonsResetMemberPasswordViewsKt.doneButtonContent(this)
            }
        }
    }
}

/**
 * Both previews pass isPhone = true, so the tablet device still shows the phone button layout.
 */
@Preview(name = "phone", device = "id:pixel_4", showBackground = true)
@Preview(name = "tablet", device = "id:pixel_c", showBackground = true)
@Composable
fun PasswordSetScreenPreview() {
    PasswordResetSuccessScreen(
        isPhone = true,
        tempPassword = "SF manager 1",
        memberName = "inkblot123",
        onDoneClick = {}
    )

}

//UI for screen that shows the warning before resetting a member's password
@Composable
fun RequestPasswordResetScreen(
    isPhone: Boolean,
    memberName: String,
    networkConnected: Boolean,
    onResetClick: () -> Unit
) {
    // Sizing matches the success screen except for the larger 230dp image, which leaves a 230 by
    // 150dp drawing area under the 80dp top padding.
    var imageSize = 230.dp
    var paddingTop = 80.dp
    var titleBottomPadding = 81.dp
    Column(
        Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_reset_password),
                contentDescription = "lock",
                Modifier
                    .width(imageSize)
                    .height(imageSize)
                    .padding(top = paddingTop)
            )
            // memberName is the format argument of reset_password_warning. The
            // password_reset_warning text below takes no argument.
            Text(
                stringResource(id = R.string.reset_password_warning, memberName),
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = titleBottomPadding, end = 16.dp),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                stringResource(id = R.string.password_reset_warning),
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp),
                color = colorResource(id = R.color.neutral_600),
                fontSize = 18.sp
            )
        }
        Column(
            if (isPhone) {
                Modifier
            } else {
                Modifier.padding(bottom = 16.dp)
            } ,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // enabled follows networkConnected, so while offline the button shows as disabled and
            // onResetClick cannot fire.
            Button(
                onClick = onResetClick,
                Modifier
                    .then(
                        if (isPhone) {
                            Modifier.fillMaxWidth().height(48.dp)
                        } else {
                            Modifier.width(344.dp).height(42.dp)
                        }
                    ),
                enabled = networkConnected,
                shape = if (isPhone) RectangleShape else RoundedCornerShape(30.dp),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = colorResource(id = R.color.assign_course_fab_blue)
                )
            ) {
                // The label is drawn by resetPasswordButtonContent, which is given this button's
                // row scope.
                ComposableSingletonsResetMemberPasswordViewsKt.resetPasswordButtonContent(this)
            }
        }
    }
}

@Preview(name = "phone", device = "id:pixel_4", showBackground = true)
@Preview(name = "tablet", device = "id:pixel_c", showBackground = true)
@Composable
fun WarningScreenPreview() {
    // networkConnected = true makes the preview show the enabled reset button.
    RequestPasswordResetScreen(
        isPhone = true,
        memberName = "SF Manager 1",
        networkConnected = true,
        onResetClick = {}
    )
}
