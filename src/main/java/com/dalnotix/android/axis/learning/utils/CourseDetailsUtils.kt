package com.dalnotix.android.axis.learning.utils

import android.text.TextUtils
import android.view.View
import com.dalnotix.android.AppServices
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.CourseDetailStepOrSectionHeader
import com.dalnotix.api.CourseAssignmentStep
import com.dalnotix.api.SortedStep
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.format.FormatStyle
import java.util.ArrayList
import java.util.Locale
import kotlin.math.roundToInt

class CourseDetailsUtils {



    /**
     * Computes the share of completed steps as a whole percentage.
     * @param completed number of completed steps
     * @param total total number of steps
     * @return completed percentage
     */
    fun getCompletedPercentage(completed: Int, total: Int): Int {
        // Rounding happens before the division and integer division then truncates, so 2 of 3
        // gives 200 / 3 = 66. A total of zero throws ArithmeticException.
        val valDouble = 1.0 * completed * 100
        return valDouble.roundToInt() / total
    }

    /**
     * @param steps
     * @return list of steps with flags for completion and header rows; pending and completed
     * steps get a section header each when both groups are present.
     */
    fun getCourseDetailsStepsWithHeaders(
        steps: List<CourseAssignmentStep>,
    ): ArrayList<CourseDetailStepOrSectionHeader> {
        val mutableListOfPendingSteps = mutableListOf<CourseDetailStepOrSectionHeader>()
        val mutableListOfCompletedSteps = mutableListOf<CourseDetailStepOrSectionHeader>()
        val mutableListOfStepsWithHeader = mutableListOf<CourseDetailStepOrSectionHeader>()

        // A step with no completion timestamp counts as pending. Input order is kept within each
        // group.
        steps.forEach { courseAssignmentStep ->
            if (courseAssignmentStep.assigneeCompletionTimestamp == null) {
                val headerStepsCompleted =
                    CourseDetailStepOrSectionHeader(
                        isCompleted = false,
                        isHeader = false,
                        step = courseAssignmentStep,
                    )
                mutableListOfPendingSteps.add(headerStepsCompleted)
            } else {
                val headerStepsPending =
                    CourseDetailStepOrSectionHeader(
                        isCompleted = true,
                        isHeader = false,
                        step = courseAssignmentStep,
                    )
                mutableListOfCompletedSteps.add(headerStepsPending)
            }
        }
        // Headers appear only when both groups are non-empty. Otherwise the single non-empty group
        // is returned as is, and an empty input gives an empty list.
        if (!(mutableListOfCompletedSteps.isNotEmpty() && mutableListOfPendingSteps.isNotEmpty())) {
            mutableListOfStepsWithHeader.addAll(mutableListOfCompletedSteps)
            mutableListOfStepsWithHeader.addAll(mutableListOfPendingSteps)
        } else {
            // Layout is: pending header, pending steps, completed header, completed steps. Headers
            // carry no step.
            mutableListOfStepsWithHeader.add(
                CourseDetailStepOrSectionHeader(
                    isCompleted = false,
                    isHeader = true,
                    step = null,
                ),
            )
            mutableListOfStepsWithHeader.addAll(mutableListOfPendingSteps)
            mutableListOfStepsWithHeader.add(
                CourseDetailStepOrSectionHeader(
                    isCompleted = true,
                    isHeader = true,
                    step = null,
                ),
            )
            mutableListOfStepsWithHeader.addAll(mutableListOfCompletedSteps)
        }
        // mutableListOf yields an ArrayList on the JVM, so this cast succeeds.
        return mutableListOfStepsWithHeader as ArrayList<CourseDetailStepOrSectionHeader>
    }

    /**
     * Formats the time part of the timestamp in the system time zone, short localized style.
     * @param timeStamp epoch milliseconds
     * @returns localized time
     */
    fun getTimeToDisplayOnCourseCompletion(timeStamp: Long): String {
        val time =
            LocalDateTime.ofInstant(Instant.ofEpochMilli(timeStamp), ZoneId.systemDefault())
        // The decimal style follows the default locale, so digits are localized as well as the
        // layout.
        return time.toLocalTime().format(
            DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
                .withLocale(Locale.getDefault())
                .withDecimalStyle(DecimalStyle.of(Locale.getDefault())),
        )
    }
    /**
     * The fixed pattern gives an abbreviated month and a two-digit day, for example "Mar 05" in
     * English, in the system time zone.
     */
    fun getDateToDisplayOnCourseCompletion(timeStamp: Long): String {
        val time =
            LocalDateTime.ofInstant(Instant.ofEpochMilli(timeStamp), ZoneId.systemDefault())
        return time.toLocalDate().format(
            DateTimeFormatter.ofPattern("MMM dd").withLocale(Locale.getDefault())
                .withDecimalStyle(DecimalStyle.of(Locale.getDefault())),
        )
    }

    /**
     * @param timeStamp epoch milliseconds
     * @returns just the date in the long localized format, or null without a timestamp
     */

    fun getJustDate(timeStamp: Long?) : String? {
        // This return leaves the whole function with the formatted date, so only a null timestamp
        // reaches the final return and yields null.
        val modifiedTime = timeStamp?.let {
            return LocalDateTime.ofInstant(
                Instant.ofEpochMilli(it), ZoneId.systemDefault()
        ).toLocalDate().format(
                DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
                    .withLocale(Locale.getDefault())
                    .withDecimalStyle(DecimalStyle.of(Locale.getDefault())))
        }
        return modifiedTime
    }


    /**
     * @param time epoch milliseconds
     * @returns date time with hours and mins, or an empty string without a time
     */
    fun getFormattedTimeFromLong(time: Long?): String {
        // A non-null time returns from inside let, so a null time always yields an empty string.
        val modifiedTime1 = time?.let {
            val localTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneId.systemDefault())
            return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
                .withZone(ZoneId.systemDefault())
                .withLocale(Locale.getDefault())
                .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
                .format(localTime)
        }
        return ""
    }

    /**
     * Steps that are done or need no trainer sign-off come first with a checkmark.
     * Steps that still need a sign-off (remote sign-off) or trainer initials follow without
     * a checkmark, preceded by a header, but only if there is at least one of them.
     *
     * @param steps assignment steps
     * @param remoteSignOffEnabled whether sign-off is done remotely
     * @returns the sorted steps
     */
    fun getSortedSteps(
        steps: List<CourseAssignmentStep>,
        remoteSignOffEnabled: Boolean,
    ): ArrayList<SortedStep> {
        // these are what we'll push to the array, possibly annotated with a ✓ or not
        val mutableListOfNormalSteps = mutableListOf<SortedStep>()
        val mutableListOfAuthenticatedSteps = mutableListOf<SortedStep>()
        val finalMutableListOfMappedSteps = mutableListOf<SortedStep>()

        // The header goes first in the sign-off list so it precedes those steps. Its kind depends
        // on whether sign-off is remote.
        if (remoteSignOffEnabled) {
            mutableListOfAuthenticatedSteps.add(SortedStep.SignOffHeader)
        } else {
            mutableListOfAuthenticatedSteps.add(SortedStep.Header)
        }

        // The sequence number is the 1-based position in the input. indexOf matches by equals, so
        // equal steps get the number of the first one.
        steps.forEach { step ->
            val index = steps.indexOf(step)
            // A null trainerSignOffRequired counts as not required. With remote sign-off a step is
            // pending until signedOffBy is non-empty; otherwise it is pending until
            // trainerInitials is non-empty.
            if (remoteSignOffEnabled &&
                step.trainerSignOffRequired == true &&
                (step.signedOffBy.isNullOrEmpty())
            ) {
                mutableListOfAuthenticatedSteps.add(
                    SortedStep.WithoutCheckmark(stepNumber = index + 1, stepTitle = step.title),
                )
            } else if (!remoteSignOffEnabled &&
                step.trainerSignOffRequired == true &&
                (step.trainerInitials.isNullOrEmpty())
            ) {
                mutableListOfAuthenticatedSteps.add(
                    SortedStep.WithoutCheckmark(stepNumber = index + 1, stepTitle = step.title),
                )
            } else {
                mutableListOfNormalSteps.add(
                    SortedStep.WithCheckmark(stepNumber = index + 1, stepTitle = step.title),
                )
            }
        }

        // A size above 1 means at least one pending step besides the header. With none, the header
        // is dropped and only checkmarked steps remain.
        if (mutableListOfAuthenticatedSteps.size > 1) {
            finalMutableListOfMappedSteps.addAll(mutableListOfNormalSteps)
            finalMutableListOfMappedSteps.addAll(mutableListOfAuthenticatedSteps)
        } else {
            finalMutableListOfMappedSteps.addAll(mutableListOfNormalSteps)
        }

        return finalMutableListOfMappedSteps as ArrayList<SortedStep>
    }

    fun getCurrentUserFullName(): String {
        // With no account, both names render as the text "null" through string templates.
        val account = AppServices.getInstance().apiContext?.account
        return "${account?.firstName} ${account?.lastName}"
    }

    fun convertToDateWithTime(timeStamp: Long?) : String? {
        return timeStamp?.let {
            val localTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneId.systemDefault())
            // Right-to-left locales get the LONG date style and others get MEDIUM. The time is
            // SHORT in both, and a null timestamp gives null.
            val pattern = if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG, FormatStyle.SHORT)
                    .withZone(ZoneId.systemDefault())
                    .withLocale(Locale.getDefault())
                    .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
            } else {
                DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
                    .withZone(ZoneId.systemDefault())
                    .withLocale(Locale.getDefault())
                    .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
            }
            localTime.format(pattern)
        }
    }
    fun convertToDate(timeStamp: Long?) : String? {
        return timeStamp?.let {
            // Right-to-left locales get the LONG date style and others MEDIUM. A null timestamp
            // gives null.
            val pattern = if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
                    .withZone(ZoneId.systemDefault())
                    .withLocale(Locale.getDefault())
                    .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
            } else {
                DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                    .withZone(ZoneId.systemDefault())
                    .withLocale(Locale.getDefault())
                    .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
            }
            LocalDateTime.ofInstant(Instant.ofEpochMilli(it)
                , ZoneId.systemDefault()
            ).toLocalDate().format(pattern)
        }
    }

    // Loaded only if all are loaded; otherwise loading if any is loading, else an error.
    fun combineNetworkStates(networkState: List<NetworkState?>):NetworkState {
        // An empty list satisfies all(), so it combines to LOADED.
        if (!networkState.all{ it == NetworkState.LOADED})
        {
            // A single LOADING state outranks any error states in the list.
            if (networkState.any { it == NetworkState.LOADING })
            {
                return  NetworkState.LOADING
            }
            else {
                return NetworkState.error("Error loading Details")
            }
        } else {
            return NetworkState.LOADED
        }
    }

    // Splits minutes into (hours, remaining minutes).
    fun convertMinutesToHours(time: Int): Pair<Int, Int> {
        // For example, 135 gives (2, 15). A negative input such as -75 gives (-1, -15), because
        // division and remainder truncate toward zero.
        val hour = time / 60
        val minutes = time % 60
        return Pair(hour,minutes)
    }

}
