/*
 * Holds ready-made composable content as lambda fields inside nested objects, one object per group
 * of views. Some fields fill form views with fixed sample values and no-op callbacks, so nothing
 * typed into them is kept. Others supply button labels, a submitted message or an empty-list item.
 * Each lambda object is created once, when its holder object is first used. Its body runs on every
 * composition, so string resources, colors and DeviceInfo padding are read each time it draws. The
 * only links between fields are in RatingViewsKt, where two lambdas wrap two others in a Surface.
 */
package com.dalnotix.android.forms.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.R
import com.dalnotix.android.forms.api.FullAddressData
import com.dalnotix.android.forms.api.OptionStatus
import com.dalnotix.android.forms.api.PhoneNumberData
import com.dalnotix.android.forms.api.StarStyle
import com.dalnotix.android.forms.api.Sublabels
import com.dalnotix.android.home.EmptySectionBody
import device.DeviceInfo

object ComposableSingletons {

    object PhoneNumberViewsKt {
        /**
         * Stacks three PhoneNumberView variants that differ only in comment, hint and required
         * flag. Each one gets a fresh empty PhoneNumberData and a callback that ignores changes.
         */
        internal val lambda_1: @Composable () -> Unit = {
            Column(Modifier) {
                PhoneNumberView(
                    modifier = Modifier.padding(16.dp),
                    labelName = "Phone number",
                    comment = null,
                    hint = null,
                    sublabels = Sublabels(
                        countryCodeSublabel = "Country code",
                        areaCodeSublabel = "area",
                        phoneNumberSublabel = "Phone Number"
                    ),
                    isRequired = OptionStatus.YES.type,
                    phoneNumber = PhoneNumberData(),
                    onPhoneNumberValueChange = {},
                )
                // Same as the first view, but with a comment and a "(###) ###-####" hint mask.
                PhoneNumberView(
                    modifier = Modifier.padding(16.dp),
                    labelName = "Phone number",
                    comment = "enable",
                    hint = "(###) ###-####",
                    sublabels = Sublabels(
                        countryCodeSublabel = "Country code",
                        areaCodeSublabel = "area",
                        phoneNumberSublabel = "Phone Number"
                    ),
                    isRequired = OptionStatus.YES.type,
                    phoneNumber = PhoneNumberData(),
                    onPhoneNumberValueChange = {},
                )
                // Keeps the hint but has no comment, and uses OptionStatus.NO.type, so this
                // variant is not required.
                PhoneNumberView(
                    modifier = Modifier.padding(16.dp),
                    labelName = "Phone number",
                    comment = null,
                    hint = "(###) ###-####",
                    sublabels = Sublabels(
                        countryCodeSublabel = "Country code",
                        areaCodeSublabel = "area",
                        phoneNumberSublabel = "Phone Number"
                    ),
                    isRequired = OptionStatus.NO.type,
                    phoneNumber = PhoneNumberData(),
                    onPhoneNumberValueChange = {},
                )
            }
        }

    }

    object InformationViewsKt {
        /**
         * Its RowScope receiver means it can only be passed where a row-scoped slot is expected.
         * The label color comes from the white color resource, not from the slot's default content
         * color.
         */
        internal val lambda_1: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.tablet_language_ok),
                color = colorResource(R.color.white)
            )
        }

        /**
         * Draws nothing, for slots that need a composable but should stay blank.
         */
        internal val lambda_2: @Composable () -> Unit = {}

        /**
         * The message is read from resources at composition time, so it follows the current
         * locale.
         */
        internal val lambda_3: @Composable () -> Unit = {
            Text(text = stringResource(R.string.worflow_submitted))
        }
    }

    object WorkFlowsViewsKt {
        /**
         * Row-scoped label that shows the save string.
         */
        internal val lambda_1: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(R.string.save))
        }

        /**
         * DeviceInfo.horizontalPadding() is called each time the item composes, so the
         * side padding is not fixed when the object is created.
         */
        internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DeviceInfo.horizontalPadding(),
                        top = 32.dp,
                        end = DeviceInfo.horizontalPadding(),
                        bottom = 32.dp,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The surrounding Box fills the width and centers this message inside the padded
                // area.
                EmptySectionBody(
                    message = stringResource(
                        id = R.string.empty_section_message,
                    ),
                )
            }
        }

        /**
         * Builds the same centered empty-section message as lambda_2, with 32.dp above and below
         * and device-dependent side padding.
         */
        internal val lambda_3: @Composable LazyItemScope.() -> Unit = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DeviceInfo.horizontalPadding(),
                        top = 32.dp,
                        end = DeviceInfo.horizontalPadding(),
                        bottom = 32.dp,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                EmptySectionBody(
                    message = stringResource(
                        id = R.string.empty_section_message,
                    ),
                )
            }
        }
    }

    /**
     * Shows AddressFormDetails with an empty FullAddressData and fixed English sublabels.
     */
    object AddressViewsKt {
        /**
         * subfields is a '|'-separated list of six tokens, and sublabels supplies six matching
         * texts. With a no-op change callback, typed input is not kept here.
         */
        internal val lambda_1: @Composable () -> Unit = {
            AddressFormDetails(
                modifier = Modifier.padding(16.dp),
                title = "Address",
                data = FullAddressData(),
                subfields = "state|zip|st1|city|st2|country",
                sublabels = Sublabels(
                    addrLine1 = "Street Address",
                    addrLine2 = "Street Address Line 2",
                    city = "City",
                    state = "State",
                    postal = "Zip Code",
                    country = "Country"
                ),
                onValueChange = {},
            )
        }

    }

    /**
     * Supplies the two row-scoped button labels for a date picker dialog.
     */
    object DatePickerViewsKt {
        /**
         * The OK text comes from the platform's android.R resources, not from the app's own R.
         */
        internal val lambda_1: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(id = android.R.string.ok))
        }

        /**
         * The cancel text comes from the app's own R, unlike the OK label above it.
         */
        internal val lambda_2: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(id = R.string.cancel))
        }
    }

    object RatingViewsKt {
        /**
         * Shows two RatingBarView variants. The first uses StarStyle.LIGHTNINGS, sublabel "7",
         * value 1 and is required. The second uses LIGHT_BULBS, sublabel "10", value 8 and is not
         * required. The trailing empty lambda is passed by position as the last argument and
         * ignores changes.
         */
        internal val lambda_1: @Composable () -> Unit = {
            Column(Modifier) {
                RatingBarView(
                    modifier = Modifier,
                    ratingName = "Star", sublabel = "7",
                    progressStyle = StarStyle.LIGHTNINGS.displayName,
                    hint = "Hint",
                    selectedValue = 1,
                    isRequired = true,
                    { })
                RatingBarView(
                    modifier = Modifier,
                    ratingName = "Star", sublabel = "10",
                    progressStyle = StarStyle.LIGHT_BULBS.displayName,
                    hint = "Hint",
                    selectedValue = 8,
                    isRequired = false,
                    { })
            }
        }

        /**
         * Reads lambda_1 only when it runs and draws that column inside a Surface, which supplies
         * the background and content color.
         */
        internal val lambda_2: @Composable () -> Unit = {
            Surface(
                content = lambda_1
            )
        }

        /**
         * Shows one ScaleRatingView with "Low" and "High" captions. The min and max are passed as
         * strings ("2" and "10"), and the selected value 2 equals the minimum.
         */
        internal val lambda_3: @Composable () -> Unit = {
            Column(Modifier) {
                ScaleRatingView(
                    modifier = Modifier,
                    ratingName = "Scale",
                    leftSideCaption = "Low",
                    rightSideCaption = "High",
                    selectedMinValue = "2",
                    selectedMaxValue = "10",
                    selectedValue = 2,
                    { })
            }
        }

        /**
         * Wraps lambda_3 in a Surface, in the same way lambda_2 wraps lambda_1.
         */
        internal val lambda_4: @Composable () -> Unit = {
            Surface(
                content = lambda_3
            )
        }
    }
}
