/*
 * Gson-based helpers that move form answers between JSON strings and typed values: DateAnswer,
 * FullNameData, lists of strings and lists of FormWithAnswers. The string readers treat null and
 * empty input alike, giving null or an empty list. On top of these sit display helpers: a
 * month-day-year date string, a dp-to-pixel conversion, the share of answerable questions that
 * have an answer, and a pass that sets the expanded state of one collapse section.
 */
package com.dalnotix.android.forms.utils

import android.content.Context
import android.util.TypedValue
import com.dalnotix.android.forms.api.DateAnswer
import com.dalnotix.android.forms.api.FormElement
import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.FullNameData
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import java.time.LocalDate
import kotlin.math.roundToInt

private const val TOTAL_VALUE = 1f

fun List<String>.convertToString(): String? {
    // An empty list gives null rather than the JSON text [].
    return if (this.isEmpty()) {
        null
    } else {
        Gson().toJson(this)
    }
}

fun FullNameData.convertToString(): String {
    return Gson().toJson(this)
}

fun DateAnswer.convertToString(): String {
    return Gson().toJson(this)
}

fun getCurrentDateForForm(): String? {
    // LocalDate.now uses the default time zone, and the numbers are unpadded, so the first day of
    // a month is "1".
    val date = LocalDate.now()
    return DateAnswer(
        month = date.monthValue.toString(),
        day = date.dayOfMonth.toString(),
        year = date.year.toString()
    ).convertToString()
}

fun String?.getDateDisplayValue(): String {
    // Null or empty input gives an empty string. A missing field shows as null in the text, for
    // example "null-5-null".
    return getDateValues()?.let { date ->
        "${date.month}-${date.day}-${date.year}"
    } ?: ""
}

fun String?.getDateValues(): DateAnswer? {
    return this?.takeIf { it.isNotEmpty() }?.let {
        Gson().fromJson<DateAnswer?>(it, object : TypeToken<DateAnswer?>() {}.type) as DateAnswer
    }
}

fun String?.getFormWithAnswersFromJson(): List<FormWithAnswers> {
    return this?.takeIf { it.isNotEmpty() }?.let {
        Gson().fromJson<List<FormWithAnswers>?>(
            it,
            object : TypeToken<List<FormWithAnswers>?>() {}.type
        ) as List<FormWithAnswers>
    } ?: listOf()
}

fun String?.getFullNameData(): FullNameData? {
    return this?.takeIf { it.isNotEmpty() }?.let {
        Gson().fromJson<FullNameData?>(it, object : TypeToken<FullNameData?>() {}.type) as FullNameData
    }
}

fun List<FormWithAnswers>.getJsonString()
        : String = Gson().toJson(this)

fun String?.getMultipleAnswers(): List<String> {
    return this?.takeIf { it.isNotEmpty() }?.let {
        Gson().fromJson<List<String>?>(it, object : TypeToken<List<String>?>() {}.type) as List<String>
    } ?: listOf()
}

fun String?.getOptionsList(): List<String> {
    // An empty string gives a list with one empty entry, while null gives an empty list.
    return this?.split("|") ?: listOf()
}

/**
 * The result is the fraction, from 0 to 1, of answerable questions whose answer is non-empty; 3
 * answered of 4 gives 0.75. getAnswerableQuestions decides which entries count.
 */
fun List<FormWithAnswers>?.getProgressValues(): Float {
    if (this.isNullOrEmpty()) {
        return 0f
    }
    val answeredQuestions = this.getAnswerableQuestions()
    val totalQuestions = answeredQuestions.size
    if (totalQuestions == 0) {
        return 0f
    }
    var questionsFilled = 0f
    answeredQuestions.forEach {
        if (!it.answer.isNullOrEmpty()) {
            questionsFilled += TOTAL_VALUE
        }
    }
    // questionsFilled only grows in whole steps of TOTAL_VALUE, so rounding leaves it unchanged.
    return questionsFilled.roundToInt().toFloat() / totalQuestions.toFloat()
}

fun String?.toDp(context: Context)
        : Int? = this?.let {
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        it.toFloat(),
        context.resources.displayMetrics
    ).toInt()
}

fun List<FormWithAnswers>.updateCollapseState(
    id: String,
    isExpanded: Boolean
): List<FormWithAnswers> {
    // The run starts at the item whose id matches, and lasts until the next COLLAPSE-type item,
    // which keeps its own state. Example: [c1, q1, q2, c2, q3] with id c1 updates c1, q1 and q2.
    var startCollapseIndex = false
    return map {
        if (it.id == id) {
            startCollapseIndex = true
        } else if (it.question.type == FormElement.COLLAPSE.type) {
            startCollapseIndex = false
        }
        if (startCollapseIndex) {
            it.copy(isExpanded = isExpanded)
        } else {
            it
        }
    }
}
