/*
 * Shows the form where a reason is picked, a comment is entered and a mark-complete or delete
 * action is submitted. MarkCompleteScreenContent picks a view from the load state of the reasons
 * and hands every value and callback down to MarkCompleteReasonsScreen. That screen stacks a
 * banner, the scrolling info-and-reasons list, the comment box and a phone or tablet submit
 * button. No composable here keeps its own state: the selected slug and the comment text come in
 * as parameters, and each change goes back out through a callback. ScreenType picks the label text
 * and colours in every place the two actions differ.
 */
package com.dalnotix.android.axis.learning

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.compose.UhOhError
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayNoInternetBanner
import com.dalnotix.android.axis.learning.reporting.reportingViews.DisplayLoadingView
import com.dalnotix.android.withShadow

/**
 * Entry point for the screen body. While reasonsState is LOADING only a centred loading view is
 * drawn, and when it is LOADED the full form is drawn. Any other reasonsState value falls to
 * UhOhError, so the form is never shown for a state this function does not name. All form values
 * pass straight through, unchanged, to MarkCompleteReasonsScreen.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
internal fun MarkCompleteScreenContent(
    reasonsState: NetworkState,
    focusManager: FocusManager,
    buttonEnabled: Boolean,
    isPhone: Boolean,
    padding: PaddingValues,
    markCompleteComments: String,
    learnerName: String,
    courseName: String,
    selectedReason: ManagerActionCourseReasonSlug?,
    reasonList: Map<ManagerActionCourseReasonSlug, ManagerActionCourseReason>,
    screenType: ScreenType,
    networkState: NetworkState?,
    commentsRequired: Boolean,
    onCommentTextChange: (String) -> Unit,
    setSelectedReasonSlug: (ManagerActionCourseReasonSlug) -> Unit,
    onSubmitButtonClick: () -> Unit
) {
    // Two separate states are checked here. reasonsState decides whether the form exists at all.
    // networkState is only read inside the LOADED branch, to add a loading view after the form.
    when (reasonsState) {
        NetworkState.LOADING -> {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                DisplayLoadingView()
            }
        }
        NetworkState.LOADED -> {
            MarkCompleteReasonsScreen(
                focusManager = focusManager,
                buttonEnabled = buttonEnabled,
                isPhone = isPhone,
                padding = padding,
                screenType = screenType,
                markCompleteComments = markCompleteComments,
                learnerName = learnerName,
                courseName = courseName,
                commentsRequired = commentsRequired,
                selectedReason = selectedReason,
                reasonList = reasonList,
                onCommentTextChange = onCommentTextChange,
                setSelectedReasonSlug = setSelectedReasonSlug,
                onSubmitButtonClick = onSubmitButtonClick
            )
            // networkState is nullable. A null, or any value other than LOADING, adds nothing, so
            // the form stays as the only content of this branch.
            if (networkState == NetworkState.LOADING) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    DisplayLoadingView()
                }
            }
        }
        else -> UhOhError()
    }
}

/*
    ---------------------- MarkCompleteReasonsScreen related Views ----------------------
*/
/**
 * All the reasons to choose from and cta button
 */
@Composable
internal fun MarkCompleteReasonsScreen(
    focusManager: FocusManager,
    buttonEnabled: Boolean,
    isPhone: Boolean,
    padding: PaddingValues,
    screenType: ScreenType,
    markCompleteComments: String,
    learnerName: String,
    courseName: String,
    commentsRequired: Boolean,
    selectedReason: ManagerActionCourseReasonSlug?,
    reasonList: Map<ManagerActionCourseReasonSlug, ManagerActionCourseReason>,
    onCommentTextChange: (String) -> Unit,
    setSelectedReasonSlug: (ManagerActionCourseReasonSlug) -> Unit,
    onSubmitButtonClick: () -> Unit
) {

    // The padding parameter is applied once, here, around the whole column. The children are laid
    // out top to bottom in this order: banner, list, comment box, button. Reordering them changes
    // which parts sit at the bottom of the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        horizontalAlignment = Alignment.Start
    ) {
        DisplayNoInternetBanner()
        // weight(1f) gives the list whatever height is left after the banner, comment box and
        // button are measured. The comment box and button therefore stay pinned at the bottom, and
        // the reasons scroll inside the rest. If the weight is removed, the list measures to full
        // height and can push them off screen.
        val listModifier = Modifier
            .fillMaxWidth()
            .weight(1f)
        // The callback named setSelectedReasonIndex is passed the slug setter, so it receives a
        // ManagerActionCourseReasonSlug rather than a position.
        InfoSectionAndReasonsList(
            modifier = listModifier,
            learnerName = learnerName,
            courseName = courseName,
            managerActionScreenType = screenType,
            focusManager = focusManager,
            selectedReason = selectedReason,
            reasonList = reasonList,
            setSelectedReasonIndex = setSelectedReasonSlug,
        )
        CommentInputBox(
            markCompleteComments = markCompleteComments,
            commentsRequired = commentsRequired,
            onCommentTextChange = onCommentTextChange
        )
        // Phones get a full-width square button flush to the bottom. Other devices get a centred,
        // rounded 350dp button from SubmitButtonForTablet. Both receive the same enabled flag and
        // click callback.
        if(isPhone){
            SubmitButton(screenType, buttonEnabled, onSubmitButtonClick)
        } else {
            SubmitButtonForTablet(screenType, buttonEnabled, onSubmitButtonClick)
        }
    }
}

/**
 * The info section and the list of reasons
 */
@Composable
internal fun InfoSectionAndReasonsList(
    modifier: Modifier,
    learnerName: String,
    courseName: String,
    managerActionScreenType: ScreenType,
    focusManager: FocusManager,
    selectedReason: ManagerActionCourseReasonSlug?,
    reasonList: Map<ManagerActionCourseReasonSlug, ManagerActionCourseReason>,
    setSelectedReasonIndex: (ManagerActionCourseReasonSlug) -> Unit
) {
    // The list holds five groups of items, in this order: learner header, course name, action
    // label, the select prompt, then one ReasonItem per entry in reasonList. A new LazyListState
    // is remembered here, so the scroll position belongs to this composition and is not hoisted.
    LazyColumn(
        modifier = modifier,
        state = rememberLazyListState()
    ) {
        item {
            // header: the info section below the top app bar
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // The header label and the learner name share one Row. Each carries 16dp of
                // horizontal padding, so there is a 32dp gap between them.
                val headerText = stringResource(id = R.string.marking_complete_for)
                Text(
                    headerText,
                    fontSize = 18.sp,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                )

                // let on a non-null String only gives the name a scope as it. An empty learnerName
                // still emits a Text, which has no visible characters.
                learnerName.let {
                    Text(
                        it,
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .wrapContentWidth(Alignment.CenterHorizontally),
                        textAlign = TextAlign.Center,
                        fontSize = 16.sp,
                        color = Color.Black.copy(alpha = 0.8f)
                    )
                }
            }
        }
        item {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp) // This padding is for spacing between Info Header Section and Course name
            ) {
                // As with the learner name, let adds no null check here. The course name Text is
                // always emitted.
                courseName.let {
                    Text(
                        text = it,
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .wrapContentWidth(Alignment.CenterHorizontally),
                        textAlign = TextAlign.Center,
                        fontSize = 16.sp,
                        color = Color.Black.copy(alpha = 0.8f)
                    )
                }
            }
        }
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 18.dp) // This padding spaces out course type from course name
            ) {
                // Destructures a text and colour Pair chosen per screen type. MARK_COMPLETE gives
                // grey text and DELETE gives the candy apple red. The when must stay exhaustive
                // because its result is assigned.
                val (infoText, color) = when (managerActionScreenType) {
                    ScreenType.MARK_COMPLETE -> {
                        stringResource(R.string.marking_complete_lower_case) to Color.Gray
                    }
                    ScreenType.DELETE -> {
                        stringResource(R.string.menu_delete) to colorResource(R.color.candy_apple_600)
                    }
                }
                Text(
                    text = infoText,
                    modifier = Modifier
                        .padding(horizontal = 16.dp),
                    fontSize = 18.sp,
                    color = color
                )
                // Only DELETE adds the red badge. Padding comes before size and background in the
                // modifier chain, so the 1dp top and 16dp start gaps stay transparent. The red
                // square itself is exactly 26dp by 26dp, with the white close icon centred in it.
                if (managerActionScreenType == ScreenType.DELETE) {
                    Column(
                        modifier = Modifier
                            .padding(
                                top = 1.dp,
                                start = 16.dp
                            )
                            .size(26.dp)
                            .background(colorResource(R.color.candy_apple_600)),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(Icons.Filled.Close, "Close", tint = Color.White)
                    }
                }
            }
        }
        // Selecting a reason also clears the focus of the comment box
        val onClick: (ManagerActionCourseReasonSlug) -> Unit = { slug ->
            setSelectedReasonIndex(slug)
            focusManager.clearFocus()
        }
        // "select a reason" section
        item {
            // Prompt row drawn above the reasons, in 60% opaque black so it reads lighter than the
            // reason text.
            Text(
                text = stringResource(R.string.select_your_reason),
                modifier = Modifier.padding(16.dp),
                color = Color.Black.copy(alpha = 0.6f),
                fontSize = 18.sp
            )
        }
        // Reason list
        itemsIndexed(reasonList.values.toList()) { _, reason ->
            ReasonItem(
                reason = stringResource(reason.reason),
                example = reason.example?.let { stringResource(it) },
                slug = reason.slug,
                selectedReason = selectedReason,
                onClick = onClick
            )
        }
    }
}

/**
 * A selected reason shows a check icon. If the reason has an optional example,
 * display it directly below the reason. Include it in the same clickable modifier.
 */
@Composable
internal fun ReasonItem(
    reason: String,
    example: String? = null,
    slug: ManagerActionCourseReasonSlug,
    selectedReason: ManagerActionCourseReasonSlug?,
    onClick: (ManagerActionCourseReasonSlug) -> Unit
) {
    // clickable is placed before padding, so the 6dp top gap is also tappable. The reason text,
    // the example and the divider all send the same slug to onClick. That is the lambda which also
    // clears focus from the comment box.
    Column(
        horizontalAlignment = Alignment.Start,
        // Vertical padding above a reason
        modifier = Modifier
            .clickable {
                onClick(slug)
            }
            .padding(top = 6.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = reason,
                fontSize = 18.sp,
            )
            // The check icon appears only on the row whose slug equals selectedReason. When
            // selectedReason is null, no row shows a check. SpaceBetween pushes the icon to the
            // row's end.
            if (slug == selectedReason) {
                Icon(Icons.Filled.Check, "check", tint = colorResource(R.color.action_800))
            }
        }

        // isNullOrEmpty skips both a null example and an empty string, so no blank line is drawn
        // for either. It also smart-casts example to String for the Text below.
        if (!example.isNullOrEmpty()) {
            Text(
                text = example,
                modifier = Modifier.padding(start = 16.dp),
                fontSize = 14.sp,
                color = colorResource(R.color.neutral_900).copy(alpha = 0.6f)
            )
        }
        // The divider sits 9dp below the last text in the item and acts as the separator between
        // reasons, including after the final reason.
        Divider(
            thickness = 1.dp,
            modifier = Modifier.padding(top = 9.dp),
            color = colorResource(R.color.neutral_900).copy(alpha = 0.2f)
        )
    }
}

/*
    ---------------------- End of MarkCompleteReasonsScreen related Views ----------------------
*/

/**
 * TextField with label that is used to record comments for the course.
 * Show conditional text if the comment is required or not.
 */
@Composable
internal fun CommentInputBox(
    markCompleteComments: String,
    commentsRequired: Boolean,
    onCommentTextChange: (String) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // The label only reflects commentsRequired. This composable does not check the text itself
        // or block submission; enabling the button is left to buttonEnabled.
        val commentText = if (commentsRequired) {
            stringResource(R.string.comments_required)
        } else {
            stringResource(R.string.comments_optional)
        }
        Text(
            text = commentText,
            modifier = Modifier.padding(start = 16.dp, top = 24.dp, bottom = 16.dp),
            fontSize = 18.sp,
            color = colorResource(R.color.neutral_900).copy(alpha = 0.6f)
        )
        // The field is fully controlled. It shows markCompleteComments and only forwards each
        // edit. If the caller does not pass the new string back, typing has no visible effect. The
        // height of 89dp is set before the horizontal padding, so the field is 89dp tall and 32dp
        // narrower than the screen.
        OutlinedTextField(
            value = markCompleteComments,
            onValueChange = {
                onCommentTextChange(it)
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(89.dp)
                .padding(horizontal = 16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = colorResource(R.color.neutral_900).copy(alpha = 0.7f),
                unfocusedBorderColor = colorResource(R.color.neutral_900).copy(alpha = 0.6f)
            )
        )
        // The warning text is the same for both screen types and is always shown beneath the
        // field.
        Text(
            text = stringResource(R.string.complete_or_deletion_warning),
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 16.dp),
            fontSize = 16.sp,
            color = colorResource(R.color.neutral_900).copy(alpha = 0.6f)
        )
    }
}

/**
 * SubmitButton is the button with CTA at the bottom of the ReasonForm.
 * It shows the action text in white on a branded background.
 */
@Composable
internal fun SubmitButton(
    managerActionScreenType: ScreenType,
    buttonEnabled: Boolean,
    onSubmitButtonClick: () -> Unit
) {
    // Filled colours are applied to an OutlinedButton through ButtonDefaults.buttonColors. When
    // buttonEnabled is false, clicks are ignored and the disabled colours from those defaults are
    // used instead of action_800. The zero content padding lets the label centre in the 50dp
    // height.
    OutlinedButton(
        onClick = { onSubmitButtonClick() },
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp),
        enabled = buttonEnabled,
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = colorResource(R.color.action_800),
            contentColor = Color.White
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        // Both branches of this when return the label, so any new ScreenType value must add a case
        // here, in the tablet button and in the app bar.
        val text = when (managerActionScreenType) {
            ScreenType.MARK_COMPLETE -> {
                stringResource(R.string.mark_complete_lower_case)
            }
            ScreenType.DELETE -> {
                stringResource(R.string.menu_delete)
            }
        }
        Text(
            text = text,
            fontSize = 18.sp,
        )
    }
}

/**
 * Tablet form of the submit button, centred in a full-width column. Because padding comes after
 * height(70.dp), the 16dp bottom padding is taken from inside the 70dp. The button surface is
 * therefore 70 − 16 = 54dp tall, with 16dp of empty space below it. Its behaviour and labels match
 * SubmitButton.
 */
@Composable
internal fun SubmitButtonForTablet(
    managerActionScreenType: ScreenType,
    buttonEnabled: Boolean,
    onSubmitButtonClick: () -> Unit) {

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // RoundedCornerShape(30.dp) is larger than half the 54dp surface height (27dp). The short
        // ends are therefore fully rounded.
        OutlinedButton(
            onClick = { onSubmitButtonClick() },
            modifier = Modifier
                .width(350.dp)
                .height(70.dp)
                .padding(bottom = 16.dp),
            enabled = buttonEnabled,
            shape = RoundedCornerShape(30.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(R.color.action_800),
                contentColor = Color.White
            ),
            contentPadding = PaddingValues(0.dp)
        ) {
            // The labels are the same strings SubmitButton uses, so both buttons read alike on
            // phone and tablet.
            val text = when (managerActionScreenType) {
                ScreenType.MARK_COMPLETE -> {
                    stringResource(R.string.mark_complete_lower_case)
                }
                ScreenType.DELETE -> {
                    stringResource(R.string.menu_delete)
                }
            }
            // The 8dp vertical padding is inside the label and does not change the button's own
            // size.
            Text(
                text = text,
                modifier = Modifier.padding(
                    vertical = 8.dp,
                ),
                fontSize = 18.sp,
            )
        }
    }
}

/*
    ---------------------- Previews ----------------------
*/

@Composable
@Preview(showBackground = true, showSystemUi = true)
internal fun OtherWithCommentPreview() {

    // Builds a phone-layout mark-complete form with a fixed selection and comment. The focus
    // manager is read from the composition local, because MarkCompleteReasonsScreen needs a real
    // one for the reason click handler.
    val focusManager = LocalFocusManager.current
    val managerActionScreenType = ScreenType.MARK_COMPLETE
    val particularSlug = ManagerActionCourseReasonSlug.CompletedEquivalentVersion

    // All callbacks are no-ops. In interactive preview, taps and typing therefore never change the
    // selected reason or the comment. The preview uses the MarkCompleteReasons map directly as the
    // reason list.
    MarkCompleteReasonsScreen(
        focusManager = focusManager,
        buttonEnabled = true,
        isPhone = true,
        padding = PaddingValues(0.dp),
        screenType = managerActionScreenType,
        markCompleteComments = "Course not needed.",
        learnerName = "123456",
        courseName = "Remote Sign off course",
        commentsRequired = true,
        selectedReason = particularSlug,
        reasonList = MarkCompleteReasons,
        onCommentTextChange = {},
        setSelectedReasonSlug = {},
        onSubmitButtonClick = {}
    )
}

/**
 * Previews only the DELETE app bar, whose title uses a different string from the DELETE submit
 * button.
 */
@Composable
@Preview(showBackground = true, showSystemUi = true)
internal fun DeleteAppBarPreview() {
    MarkCompleteAppBar(managerActionScreenType = ScreenType.DELETE, onNavigationIconClick = {})
}

/**
 * Top bar for both actions on a white background, with the app's withShadow modifier.
 * MARK_COMPLETE shows the same string as the submit button, while DELETE shows delete_assignment
 * instead of menu_delete. Titles are cut to one line with an ellipsis. The back icon only calls
 * onNavigationIconClick, so leaving the screen is up to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MarkCompleteAppBar(
    managerActionScreenType: ScreenType,
    onNavigationIconClick: () -> Unit
) {
    TopAppBar(
        modifier = Modifier.withShadow(),
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
        title = {
            val text = when (managerActionScreenType) {
                ScreenType.MARK_COMPLETE -> {
                    stringResource(R.string.mark_complete_lower_case)
                }
                ScreenType.DELETE -> {
                    stringResource(R.string.delete_assignment)
                }
            }
            Text(text = text, overflow = TextOverflow.Ellipsis, maxLines = 1)
        },
        navigationIcon = {
            IconButton(onClick = onNavigationIconClick) {
                val contentDesc = "Back to courses list"
                // The icon is tinted with core_lightest_grey and sits on the white container
                // colour set above.
                Icon(
                    Icons.Filled.ArrowBack,
                    contentDescription = contentDesc,
                    tint = colorResource(R.color.core_lightest_grey)
                )
            }
        },
    )
}

/*
    ---------------------- End of Previews ----------------------
*/
