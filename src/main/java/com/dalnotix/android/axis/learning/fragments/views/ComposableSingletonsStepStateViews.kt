/*
 * Supplies four shared composable fragments for a step's status. The first two are a completed
 * label and an award badge icon in viridian. The last two are an awaiting-approval label and a
 * timer icon in orange. Each is built once with composableLambdaInstance and stored in the object,
 * so every caller uses the same instance. Both labels share 16 sp text and take top and bottom
 * padding from one dimension resource. The completed pair uses literal dp values for horizontal
 * padding, while the pending pair takes all horizontal padding from margin dimensions.
 */
package com.dalnotix.android.axis.learning.fragments.views

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

@Suppress("ClassName")
internal object ComposableSingletonsStepStateViewsKt {
    /**
     * Top and bottom use the same dimension, so the label stays vertically centered in its padding
     * box. Horizontal space is hard-coded as 12 dp before and 24 dp after.
     */
    internal val lambda_1 =
        composableLambdaInstance(
            key = -622813504,
            tracked = false,
            block = @Composable {
                Text(
                    text = stringResource(id = R.string.step_complete),
                    color = colorResource(id = R.color.dalnotix_4_viridian),
                    fontSize = 16.sp,
                    modifier =
                        Modifier.padding(
                            start = 12.dp,
                            top = dimensionResource(id = R.dimen.course_step_completed_text_vertical),
                            end = 24.dp,
                            bottom = dimensionResource(id = R.dimen.course_step_completed_text_vertical),
                        ),
                )
            },
        )

    internal val lambda_2 =
        composableLambdaInstance(
            key = -2038226493,
            tracked = false,
            block = @Composable {
                // Only a 24 dp start padding is applied, so any gap after the icon has to come
                // from the following content.
                Icon(
                    painter = painterResource(id = R.drawable.ic_android_award_badge_icon),
                    contentDescription = stringResource(id = R.string.assignee_detail_checkmark_icon),
                    tint = colorResource(id = R.color.dalnotix_4_viridian),
                    modifier =
                        Modifier.padding(
                            start = 24.dp,
                        ),
                )
            },
        )

    internal val lambda_3 =
        composableLambdaInstance(
            key = 508222454,
            tracked = false,
            block = @Composable {
                // Same shape as lambda_1, but start and end padding come from the 8 dp and 16 dp
                // margin dimensions, and the color marks the pending state.
                Text(
                    text = stringResource(id = R.string.awaiting_approval),
                    color = colorResource(id = R.color.manager_detail_orange),
                    fontSize = 16.sp,
                    modifier =
                        Modifier.padding(
                            start = dimensionResource(id = R.dimen.margin_8dp),
                            top = dimensionResource(id = R.dimen.course_step_completed_text_vertical),
                            end = dimensionResource(id = R.dimen.margin_16dp),
                            bottom = dimensionResource(id = R.dimen.course_step_completed_text_vertical),
                        ),
                )
            },
        )

    internal val lambda_4 =
        composableLambdaInstance(
            key = 1595811193,
            tracked = false,
            block = @Composable {
                // Uses the same content description string as lambda_2, so accessibility services
                // announce both icons alike. The tint matches lambda_3 and only start padding is
                // applied.
                Icon(
                    painter = painterResource(id = R.drawable.ic_icon_timer_small),
                    contentDescription = stringResource(id = R.string.assignee_detail_checkmark_icon),
                    tint = colorResource(id = R.color.manager_detail_orange),
                    modifier =
                        Modifier.padding(
                            start = dimensionResource(id = R.dimen.margin_8dp),
                        ),
                )
            },
        )
}
