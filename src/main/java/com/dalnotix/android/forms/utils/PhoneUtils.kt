package com.dalnotix.android.forms.utils

import android.content.res.Resources
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalnotix.android.axis.R
import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.PhoneNumberData

/**
 * Character counts at which formatPhoneNumber inserts separators; END_INDEX caps the output at ten
 * input characters.
 */
private const val OPEN_PARENTHESIS_INDEX = 0
private const val FIRST_DASH_INDEX = 3
private const val SECOND_DASH_INDEX = 6
private const val END_INDEX = 10

/**
 * Merges a phone number answer into the answer of the question [qid].
 * Empty values clear the matching field.
 *
 * @param qid id of the phone number question
 * @param answer the answer's phone number.
 */
internal fun List<FormWithAnswers>.addPhoneNumberAnswer(
    qid: String,
    answer: PhoneNumberData
): List<FormWithAnswers> {
    // No match or more than one match gives null, so merging starts from empty fields.
    val formAnswers = singleOrNull { it.id == qid }
    val phoneNumber = formAnswers?.answer?.getPhoneData()
    var full = phoneNumber?.full
    var phone = phoneNumber?.phone
    var area = phoneNumber?.area
    var country = phoneNumber?.country

    // A null field keeps the stored value, while an empty string clears it to null.
    answer.full?.let { full = it.ifEmpty { null } }
    answer.phone?.let { phone = it.ifEmpty { null } }
    answer.area?.let { area = it.ifEmpty { null } }
    answer.country?.let { country = it.ifEmpty { null } }

    // Returns a new list in which every entry with id qid gets the merged JSON.
    return map {
        if (it.id == qid) {
            it.copy(
                answer = PhoneNumberData(
                    full = full,
                    area = area,
                    phone = phone,
                    country = country
                ).getJsonString()
            )
        } else {
            it
        }
    }
}

/**
 * @param input String of phone numbers.
 * @return Formatted String of the first ten characters Ex: (xxx) xxx-xxxx
 */
fun formatPhoneNumber(input: String): String {
    // "5551234567" gives "(555) 123-4567", "5551" gives "(555) 1", and characters past the tenth
    // are dropped.
    var number = 0
    val result = StringBuilder()

    for (element in input) {
        when (number) {
            OPEN_PARENTHESIS_INDEX -> result.append('(')
            FIRST_DASH_INDEX -> result.append(") ")
            SECOND_DASH_INDEX -> result.append("-")
        }
        result.append(element)
        number++
        if (number == END_INDEX) break
    }
    return result.toString()
}

/**
 * Json string of the Phone Number
 */
internal fun PhoneNumberData.getJsonString(): String {
    return Gson().toJson(this)
}

/**
 * Phone number formats to display
 */
internal fun PhoneNumberData.getNumberToDisplay(): String =
    this.full ?: run {
        // A non-null full is returned as is. Otherwise country "1", area "555" and phone "1234567"
        // give "+1 (555) 1234567", and all null gives "".
        buildString {
            if (!this@getNumberToDisplay.country.isNullOrEmpty()) {
                append("+${this@getNumberToDisplay.country} ")
            }
            if (!this@getNumberToDisplay.area.isNullOrEmpty()) {
                append("(${this@getNumberToDisplay.area}) ")
            }
            append("${this@getNumberToDisplay.phone ?: ""}")
        }
    }

/**
 * Phone number formats to submit
 */
internal fun getPhoneAnswerValue(
    phoneData: PhoneNumberData,
    resources: Resources,
    id: String
): Map<String, String> {
    // Only non-null fields become entries, so empty strings are still submitted.
    val map = mutableMapOf<String, String>()

    if (phoneData.full != null) map[resources.getString(R.string.submission_text_full, id)] = phoneData.full

    if (phoneData.area != null) map[resources.getString(R.string.submission_text_area, id)] = phoneData.area

    if (phoneData.country != null) map[resources.getString(R.string.submission_text_country, id)] = phoneData.country

    if (phoneData.phone != null) map[resources.getString(R.string.submission_text_phone, id)] = phoneData.phone

    return map
}

/**
 * Json string to PhoneNumberData
 */
internal fun String?.getPhoneData(): PhoneNumberData? {
    // Null or empty input gives null, and malformed JSON makes Gson throw.
    return if (!this.isNullOrEmpty()) {
        Gson().fromJson(
            this,
            object : TypeToken<PhoneNumberData>() {}.type
        ) as PhoneNumberData
    } else {
        null
    }
}

/**
 * get phone value of a given answer id
 */
internal fun List<FormWithAnswers>.getPhoneValue(id: String): PhoneNumberData? {
    return singleOrNull { it.id == id }?.answer?.getPhoneData()
}

/**
 * Checks if any of the values in a PhoneNumberData are non-null.
 */
internal fun PhoneNumberData.hasAnyNonNullValue(): Boolean =
    full != null || area != null || country != null || phone != null
