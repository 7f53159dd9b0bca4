/*
 * Extension functions over a form's list of questions with answers, used to record answers, read
 * them back, build the submission map and decide whether submitting is allowed. Each update
 * function finds the question by id, builds the new answer, and returns a new list in which
 * changed entries are copies and all others are the same objects. The text, choice and file
 * updates also collect question ids to show and hide from the answered question's conditions and
 * pass them through getHiddenValue for every question. getSubmissionData relies on
 * getElementAnswerValue to turn each stored answer string into keyed entries.
 */
package com.dalnotix.android.forms.utils

import android.content.res.Resources
import com.dalnotix.android.axis.R
import com.dalnotix.android.forms.api.Answer
import com.dalnotix.android.forms.api.FormElement.ADDRESS
import com.dalnotix.android.forms.api.FormElement.DATE_TIME
import com.dalnotix.android.forms.api.FormElement.FULL_NAME
import com.dalnotix.android.forms.api.FormElement.MULTIPLE_CHOICE
import com.dalnotix.android.forms.api.FormElement.PHONE
import com.dalnotix.android.forms.api.FormElement.UPLOAD_FILE
import com.dalnotix.android.forms.api.FormFields
import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.FullNameData
import com.dalnotix.android.forms.api.OperationType.FILLED
import com.dalnotix.android.forms.api.getTextAnswerElements

fun List<FormWithAnswers>.addAnswer(
    qid: String,
    answer: String,
    isResubmitting: Boolean,
): List<FormWithAnswers> {
    // While resubmitting, a cleared answer is stored as "" rather than null, so submitButtonEnable
    // still counts the question as answered; otherwise clearing it makes the answer null.
    val answerEmpty = if (isResubmitting && answer.isEmpty()) "" else answer.ifEmpty { null }
    val hideQIds = ArrayList<String>()
    val showQIds = ArrayList<String>()
    val questionDetails = this.find { it.id == qid }
    val mutableCondition = questionDetails?.conditions?.get(answer)
    // The FILLED conditions; without any, the conditions of the answered value apply.
    val blankResult = questionDetails?.conditions?.filter { it.value.operation == FILLED.type }
    if (blankResult.isNullOrEmpty()) {
        // Every option other than the chosen one is reversed: its hide ids are shown and its show
        // ids hidden. For example, with "Yes" showing q2 and "No" showing q3, answering "Yes"
        // hides q3 and shows q2.
        questionDetails?.conditions?.filter {
            it.key != answer
        }?.forEach {
            showQIds.addAll(it.value.hide.orEmpty())
            hideQIds.addAll(it.value.show.orEmpty())
        }
        showQIds.addAll(mutableCondition?.show.orEmpty())
        hideQIds.addAll(mutableCondition?.hide.orEmpty())
    } else {
        // An empty answer reverses the FILLED conditions, and a non-empty one applies them.
        if (answer.isEmpty()) {
            blankResult.forEach {
                showQIds.addAll(it.value.hide.orEmpty())
                hideQIds.addAll(it.value.show.orEmpty())
            }
        } else {
            blankResult.forEach {
                showQIds.addAll(it.value.show.orEmpty())
                hideQIds.addAll(it.value.hide.orEmpty())
            }
        }
    }
    val updateQList = this.map {
        val hiddenValueQ = getHiddenValue(showQIds, hideQIds, it.id)
        if (it.id == qid) {
            // The answered question's hidden flag is always overwritten with the result, even when
            // that is null; other questions change only when the result is non-null.
            it.copy(question = it.question.copy(hidden = hiddenValueQ), answer = answerEmpty)
        } else if (hiddenValueQ != null) {
            it.copy(question = it.question.copy(hidden = hiddenValueQ))
        } else {
            it
        }
    }

    return updateQList
}

fun List<FormWithAnswers>.addFullNameAnswer(
    qid: String,
    answer: FullNameData,
): List<FormWithAnswers> {
    val questionDetails = this.find { it.id == qid }
    val formAnswerStr = questionDetails?.answer?.let { it.getFullNameData() }
    var firstName = formAnswerStr?.first
    var lastName = formAnswerStr?.last
    // A null part keeps the stored value and an empty part clears it: with "Ann Lee" stored, first
    // = null and last = "" gives first "Ann" and no last name.
    answer.first?.let { if (it.isEmpty()) firstName = null else firstName = it }
    answer.last?.let { if (it.isEmpty()) lastName = null else lastName = it }
    val list = FullNameData(firstName, lastName)

    return this.map {
        if (it.id == qid) {
            it.copy(answer = list.convertToString())
        } else it
    }
}

fun List<FormWithAnswers>.addMultipleAnswer(
    qid: String,
    answer: String,
): List<FormWithAnswers> {
    val answerDetails = this.find { it.id == qid }
    val selectedAns = answerDetails?.answer.getMultipleAnswers().toMutableList()
    val hideQIds = ArrayList<String>()
    val showQIds = ArrayList<String>()
    // Selecting an option that is already selected deselects it, and that option's condition is
    // reversed.
    if (selectedAns.contains(answer)) {
        selectedAns.remove(answer)
        var fromCondition = answerDetails?.conditions?.get(answer)
        showQIds.addAll(fromCondition?.hide.orEmpty())
        hideQIds.addAll(fromCondition?.show.orEmpty())
    } else {
        selectedAns.add(answer)
    }

    // The conditions of every option that is still selected are then applied.
    answerDetails?.conditions?.filter {
        return@filter selectedAns.contains(it.key)
    }?.forEach { condition ->
        hideQIds.addAll(condition.value.hide.orEmpty())
        showQIds.addAll(condition.value.show.orEmpty())
    }
    val updateQList = this.map {
        val hiddenValueQ = getHiddenValue(showQIds, hideQIds, it.id)
        if (it.id == qid) {
            it.copy(question = it.question.copy(hidden = hiddenValueQ), answer = selectedAns.convertToString())
        } else if (hiddenValueQ != null) {
            it.copy(question = it.question.copy(hidden = hiddenValueQ))
        } else {
            it
        }
    }

    return updateQList
}

fun List<FormWithAnswers>.getFullNameAnswerValue(id: String): FullNameData? {
    val questionDetails = this.find { it.id == id }
    return questionDetails?.answer?.let { it.getFullNameData() }
}

fun List<FormWithAnswers>.getMultipleAnswerValue(id: String): List<String> {
    val questionDetails = this.find { it.id == id }
    return questionDetails?.answer?.let { it.getMultipleAnswers() } ?: emptyList()
}

fun List<FormWithAnswers>.getAnswerValue(id: String): String? {
    val questionDetails = this.find { it.id == id }
    // The question's default is used only when its validation is "None" and nothing is stored.
    val defaultValue = if (questionDetails?.question?.validation == VALIDATION_NONE) {
        questionDetails.question.defaultValue
    } else null
    return questionDetails?.answer ?: defaultValue
}

fun String?.getCalcValue(answeredValues: Boolean?): Double {
    // A null or empty string, or a null flag, gives 0.0.
    if (this.isNullOrEmpty() || answeredValues == null) return 0.0
    val values = this.split("|")
    return if (values.isNotEmpty()) {
        // With "3|7", true takes the first part (3.0) and false the last (7.0); a single "5" gives
        // 5.0 either way, and a part that is not a number gives 0.0.
        val calc = if (answeredValues) values.firstOrNull()?.toDoubleOrNull() else values.lastOrNull()?.toDoubleOrNull()
        calc ?: 0.0
    } else {
        0.0
    }
}

fun List<FormWithAnswers>.addSelectedFilesAnswer(
    qid: String,
    added: String? = null,
    removed: String? = null,
): List<FormWithAnswers> {
    val answerDetails = this.find { it.id == qid }
    val selectedAns = answerDetails?.answer.getMultipleAnswers().toMutableList()
    // The addition runs before the removal, and the removal drops only the first matching entry.
    added?.let {
        selectedAns.add(it)
    }
    removed?.let {
        selectedAns.remove(it)
    }
    return this.map {
        if (it.id == qid) {
            it.copy(answer = selectedAns.convertToString())
        } else it
    }
}

fun Answer.getElementAnswer(): String? {
    var value: String? = null
    if (this.answer != null) {
        // Text types are checked first, so the List branch applies only to other types, and it
        // keeps only String items.
        if (this.type in getTextAnswerElements()) {
            value = this.answer.toString()
        } else if (this.answer is List<*>) {
            val answerList = this.answer.filterIsInstance<String>()
            value = answerList.convertToString()
        } else if (this.type == FULL_NAME.type ||
            this.type == DATE_TIME.type ||
            this.type == ADDRESS.type ||
            this.type == PHONE.type
        ) {
            // Structured types are parsed by type; any other type leaves the value null.
            value = this.answer.parseData(this.type)
        }
    }
    return value
}

fun List<FormWithAnswers>?.getSubmissionData(resources: Resources): Map<String, String> {
    val submissionData = mutableMapOf<String, String>()
    // Empty answers whose question has validation "None" and a non-empty default take that
    // default, and then every question still without an answer is dropped.
    this?.map {
        val answer = it.answer
        val defaultValue = if (it.question.validation == VALIDATION_NONE) {
            it.question.defaultValue
        } else null
        if ((answer == null || answer.isEmpty()) && !defaultValue.isNullOrEmpty()
        ) {
            // Model answer based on predefined values if it is not provided
            return@map it.copy(answer = defaultValue)
        }
        return@map it
    }
        ?.filter { it.answer != null && it.answer.isNotEmpty() }
        ?.forEach {
            val elementType = it.question.type
            // Keys are built from question.qid rather than the list entry's id, and a later
            // question's entry overwrites an earlier one with the same key.
            val id = it.question.qid
            val answer = it.answer

            if (answer != null) {
                val map = getElementAnswerValue(
                    answer,
                    elementType,
                    id,
                    resources,
                )
                if (map.isNotEmpty()) {
                    submissionData.putAll(map)
                }
            }
        }

    return submissionData
}

fun getElementAnswerValue(
    answer: String,
    type: String,
    id: String,
    resources: Resources,
): Map<String, String> {
    val submissionData = mutableMapOf<String, String>()
    // Each type yields keys formatted from string resources with the question id; a structured
    // answer that fails to parse, or a type not listed here, adds nothing.
    if (type in getTextAnswerElements()) {
        submissionData.put(resources.getString(R.string.submission_text, id), answer)
    } else if (type == FULL_NAME.type) {
        val fullName = answer.getFullNameData()
        fullName?.let {
            it.first?.let {
                submissionData.put(
                    resources.getString(R.string.submission_text_first_name, id),
                    it
                )
            }
            it.last?.let { submissionData.put(resources.getString(R.string.submission_text_last_name, id), it) }
        }
    } else if (type == DATE_TIME.type) {
        val dateTime = answer.getDateValues()

        dateTime?.let {
            it.day?.let {
                submissionData.put(
                    resources.getString(R.string.submission_text_day, id),
                    it
                )
            }
            it.month?.let { submissionData.put(resources.getString(R.string.submission_text_month, id), it) }
            it.year?.let { submissionData.put(resources.getString(R.string.submission_text_year, id), it) }
        }
    } else if (type == MULTIPLE_CHOICE.type || type == UPLOAD_FILE.type) {
        // One entry is written per selected item, keyed by its zero-based index, so "a" and "b"
        // become list keys 0 and 1.
        answer.getMultipleAnswers().forEachIndexed { index, s ->
            submissionData.put(
                resources.getString(R.string.submission_text_list, id, index.toString()), s
            )
        }
    } else if (type == ADDRESS.type) {
        val addressData = answer.getAddressData()
        addressData?.let {
            submissionData.putAll(getAddressAnswerValue(addressData, resources, id))
        }
    } else if (type == PHONE.type) {
        val phoneData = answer.getPhoneData()
        phoneData?.let {
            submissionData.putAll(getPhoneAnswerValue(phoneData, resources, id))
        }
    }
    return submissionData
}

// Enabled when every required question is answered or, without required questions, when any answerable question is
fun List<FormWithAnswers>?.submitButtonEnable(): Boolean {
    if (this == null) return false

    val requiredQ = this.getRequiredQuestions()

    if (requiredQ.isNotEmpty()) {
        val requiredSize = requiredQ.size
        // Any non-null answer counts, including the "" that addAnswer stores during resubmission.
        if (requiredQ.filter { it.answer != null }.size != requiredSize) {
            return false
        }
    } else {
        val answerQ = this.getAnswerableQuestions()
        if (answerQ.filter { it.answer != null }.size <= 0) {
            return false
        }
    }

    return true
}

fun List<FormWithAnswers>?.submitButtonEnableForResubmission(oldDetails: String?): Boolean {
    if (this == null) return false

    // A null oldDetails gives an empty original list, so the first question already defers to
    // submitButtonEnable.
    val originalDetails = oldDetails?.getFormWithAnswersFromJson() ?: emptyList()
    // Answers are compared by position, and the first difference or extra question hands the
    // decision to submitButtonEnable; originals beyond the current list's length are never
    // checked, and an unchanged or empty list returns false.
    for (i in this.indices) {
        if (i >= originalDetails.size) {
            return this.submitButtonEnable()
        }
        if (this[i].answer != originalDetails[i].answer) {
            return this.submitButtonEnable()
        }
    }
    return false
}

fun Map<String, FormFields>?.getAutomationId(): String? {
    // Only the first action-button field found in the map's values is used, and only its first
    // action property.
    val form = this?.values?.find { it.type == ACTION_BUTTON }
    return form?.actionProperties?.firstOrNull()?.automationID
}

private const val ACTION_BUTTON = "control_actionButton"
/**
 * Only questions with this validation fall back to their default value when read or submitted.
 */
private const val VALIDATION_NONE = "None"
