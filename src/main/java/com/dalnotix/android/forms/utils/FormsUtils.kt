/*
 * Helpers that shape form summaries for the forms screens. They merge assigned and saved forms
 * into one flat list, or into a sectioned list with headers and empty markers. They also build
 * FormSummary values from stored UserForm rows and from submission data, and produce Gson filter
 * strings for queries. Progress on each summary comes from parsing its formDetails JSON with
 * getFormWithAnswersFromJson and passing the result to getProgressValues. Dates travel as strings,
 * and parseData turns a map, or a map-style string, into JSON for one of four answer element
 * types.
 */
package com.dalnotix.android.forms.utils

import android.content.res.Resources
import com.dalnotix.android.axis.R
import com.dalnotix.android.forms.api.ActiveFormsListItem
import com.dalnotix.android.forms.api.DateAnswer
import com.dalnotix.android.forms.api.Filter
import com.dalnotix.android.forms.api.FormElement
import com.dalnotix.android.forms.api.FormFilter
import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.api.FormType
import com.dalnotix.android.forms.api.FullAddressData
import com.dalnotix.android.forms.api.FullNameData
import com.dalnotix.android.forms.api.PhoneNumberData
import com.dalnotix.android.forms.api.UseFormSubmissionData
import com.dalnotix.android.forms.api.UserFormDetails
import com.dalnotix.android.forms.room.UserForm
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Zero-padded fields on a 24-hour clock, shared with getCurrentDateForWorkFlow below.
 */
const val WORKFLOW_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

fun combineWorkFlowsData(
    assignedForms: List<FormSummary>,
    savedForms: List<FormSummary>
): List<FormSummary> {

    // An assigned form is kept only if it has no submissionId and no saved form shares its formId.
    // A form that is both assigned and saved therefore appears once, as the saved copy, after all
    // kept assigned forms. Example: assigned A, B (submitted) and C with saved C gives A, then the
    // saved C.
    val savedFormsIDs = savedForms.map { it.formId }
    return assignedForms.filter { it.submissionId == null && !savedFormsIDs.contains(it.formId) } +
            savedForms
}

fun getActiveFormsData(
    assignedForms: List<FormSummary>,
    savedForms: List<FormSummary>
): List<ActiveFormsListItem> {
    val savedFormsIDs = savedForms.map { it.formId }
    // Same new-form rule as combineWorkFlowsData, so the two functions agree on what counts as
    // new.
    val filteredNewFormsList =
        assignedForms.filter { it.submissionId == null && !savedFormsIDs.contains(it.formId) }

    val list = mutableListOf<ActiveFormsListItem>()
    // The order is: the new header, then its items or one Empty marker, then the saved header,
    // then its items or one Empty marker. Each header count equals its item count, and an empty
    // section still gets its header, with count 0.
    list.add(
        ActiveFormsListItem.Header(
            titleId = R.string.notice_title_new,
            count = filteredNewFormsList.size
        )
    )

    if (filteredNewFormsList.isNotEmpty()) {
        filteredNewFormsList.forEach {
            list.add(ActiveFormsListItem.Item(it))
        }
    } else {
        list.add(ActiveFormsListItem.Empty(true))
    }

    list.add(
        ActiveFormsListItem.Header(
            titleId = R.string.saved,
            count = savedForms.size
        )
    )

    if (savedForms.isNotEmpty()) {
        savedForms.forEach {
            list.add(ActiveFormsListItem.Item(it))
        }
    } else {
        list.add(ActiveFormsListItem.Empty(true))
    }
    return list
}

/**
 * Uses New York time, as getFormattedDate reads forms dates, and the default locale, in the same
 * pattern as WORKFLOW_DATE_FORMAT.
 */
fun getCurrentDateForWorkFlow()
    : String = SimpleDateFormat(WORKFLOW_DATE_FORMAT, Locale.getDefault())
    .apply { timeZone = TimeZone.getTimeZone(EST_ZONE) }
    .format(Date())

fun FormSummary.getDateForHomeScreen(resources: Resources): String? {
    // Submitted forms show lastSubmission, new forms show no date, and every other type shows
    // lastSaved. If getFormattedDate gives null, the result is null rather than a label with no
    // date.
    return when (formType) {
        FormType.SUBMITTED -> getFormattedDate(lastSubmission)?.let { date ->
            resources.getString(R.string.submitted_date, date)
        }

        FormType.NEW -> null
        else -> getFormattedDate(lastSaved)?.let { date ->
            resources.getString(R.string.saved_date, date)
        }
    }
}

/**
 * The result is midnight UTC of the parsed DateAnswer, in epoch milliseconds. Null or empty input,
 * or a null year, month or day, falls back to the current instant. Non-numeric parts make toInt
 * throw, and an impossible date makes LocalDate.of throw, and neither is caught here.
 */
fun String?.getDateMillis()
        : Long = this.getDateValues()?.let {
    if (it.year != null && it.day != null && it.month != null) {
        val date = LocalDate.of(it.year!!.toInt(), it.month!!.toInt(), it.day!!.toInt())
        LocalDateTime.of(date, LocalTime.MIN).toInstant(ZoneOffset.UTC).toEpochMilli()
    } else {
        Instant.now().toEpochMilli()
    }
} ?: kotlin.run {
    Instant.now().toEpochMilli()
}

fun List<UserFormDetails>.getFormList()
        : List<UserFormDetails> = this.filter { it.assetType == "form" }

fun getProgressIntValue(percentage: Float)
        : Int = percentage.takeIf { !it.isNaN() }?.roundToInt() ?: 0

fun String.getScaleAnswer(scaleAmount: String)
        : String = "$this/$scaleAmount"

@Suppress("SpellCheckingInspection")
fun getSubmittedFormsFilters(): String {
    // This serialises to one key, "status:ne", mapped to the three excluded statuses.
    val filterMap = mapOf("status:ne" to listOf("DELETED", "ARCHIVED", "CUSTOM"))
    return Gson().toJson(filterMap)
}

@Suppress("SpellCheckingInspection")
fun List<UseFormSubmissionData>.getSubmittedFormsSummary(
    formData: FormSummary
): List<FormSummary> {

    return if (this.isEmpty()) {
        listOf()
    } else {
        // Each submission becomes its own SUBMITTED summary. Title, team, creation time,
        // submission count, calculations and permission come from the parent formData, while
        // formId, submissionId and lastSubmission come from the submission.
        map {
            // The merged answers JSON is both stored as formDetails and parsed again to compute
            // progress.
            val answers = getSubmittedQuestionWithAnswers(formData.formDetails, it)
            FormSummary(
                formId = it.formId,
                title = formData.title,
                teamId = formData.teamId,
                createdAt = formData.createdAt,
                lastSubmission = it.createdAt,
                lastSaved = null,
                formType = FormType.SUBMITTED,
                submissionId = it.id,
                submissionCount = formData.submissionCount,
                progressValue = answers.getFormWithAnswersFromJson().getProgressValues(),
                formDetails = answers,
                calculationsConditions = formData.calculationsConditions,
                submissionPermission = formData.submissionPermission
            )
        }
    }
}

fun UserForm.getSummary(): FormSummary {
    // A stored row carries no submission time: lastSaved comes from savedTime, and databaseId
    // keeps the row's id.
    return FormSummary(
        formId = formId,
        title = formTitle,
        lastSubmission = null,
        lastSaved = savedTime,
        submissionId = submissionId,
        formType = formType,
        formDetails = formDetails,
        progressValue = formDetails.getFormWithAnswersFromJson().getProgressValues(),
        calculationsConditions = calculations,
        databaseId = id,
        submissionCount = submissionCount,
        submissionPermission = submissionPermission,
        createdAt = createdAt,
        teamId = teamId
    )
}

@Suppress("SpellCheckingInspection")
fun getTeamFormFilters(): String {
    val filter = FormFilter(
        Filter(
            listOf("DELETED", "PURGED")
        )
    )
    // The JSON key names come from the FormFilter and Filter classes; the excluded statuses are
    // DELETED and PURGED.
    return Gson().toJson(filter)
}

fun List<UserForm>?.getUserFormSummary(): List<FormSummary> {
    // Null and empty input both give an empty list.
    return if (this.isNullOrEmpty()) {
        listOf()
    } else {
        map { it.getSummary() }
    }
}

/**
 * This returns null for an unrecognised type, or when parsing or Gson conversion throws. Each
 * value is added as a JSON string through toString, so a null map value becomes the text "null".
 */
fun Any.parseData(type: String): String? {
    return try {
        // A Map is read entry by entry. Anything else is expected in the map-style toString form
        // {a=1, b=2}: the first and last characters are dropped, then the rest is split on ", "
        // and the first "=". An entry with no "=" throws, which returns null below.
        val parsedData = (this as? Map<*, *>)?.map { it.key.toString() to it.value.toString() }
            ?: toString().drop(1).dropLast(1).split(", ").map {
                // Because of limit = 2, any later "=" stays in the value: "a=b=c" gives key "a"
                // and value "b=c".
                val keyValue = it.split("=", limit = 2)
                keyValue[0] to keyValue[1]
            }

        val json = JsonObject().apply {
            parsedData.forEach {
                addProperty(it.first, it.second)
            }
        }
        // Name and date answers are written back with their own convertToString, while address and
        // phone use getJsonString.
        when (type) {
            FormElement.FULL_NAME.type -> {
                Gson().fromJson(
                    json,
                    FullNameData::class.java
                ).convertToString()
            }

            FormElement.DATE_TIME.type -> {
                Gson().fromJson(
                    json,
                    DateAnswer::class.java
                ).convertToString()
            }

            FormElement.ADDRESS.type -> {
                Gson().fromJson(
                    json,
                    FullAddressData::class.java
                ).getJsonString()
            }

            FormElement.PHONE.type -> {
                Gson().fromJson(
                    json,
                    PhoneNumberData::class.java
                ).getJsonString()
            }

            else -> null
        }
    } catch (e: Exception) {
        null
    }
}
