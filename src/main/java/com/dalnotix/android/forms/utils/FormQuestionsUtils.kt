/*
 * Prepares and transforms form questions. It wraps raw FormData into FormWithAnswers with collapse
 * state and filters answerable, required or visible questions. It also fills answers from
 * spreadsheet label/value results and applies conditional show/hide mappings by rewriting each
 * question's hidden flag. getFormSummary ties these together: it attaches the field mappings to
 * the details through mapConditionsToTheForm and serialises the result to JSON for a new
 * FormSummary.
 */
package com.dalnotix.android.forms.utils

import com.dalnotix.android.forms.api.ConditionsData
import com.dalnotix.android.forms.api.FieldMapping
import com.dalnotix.android.forms.api.FormData
import com.dalnotix.android.forms.api.FormElement
import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.api.FormType
import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.OptionStatus
import com.dalnotix.android.forms.api.SheetRequestAction
import com.dalnotix.android.forms.api.SheetRequestParams
import com.dalnotix.android.forms.api.SpreadSheetResult
import com.dalnotix.android.forms.api.UseFormSubmissionData
import com.dalnotix.android.forms.api.UserFormDetails
import com.dalnotix.android.forms.api.getAnswerableFormElements
import java.util.Locale

internal fun List<FormWithAnswers>.getAnswerableQuestions(): List<FormWithAnswers> {
    val viewTypes = getAnswerableFormElements()
    return this.filter { viewTypes.contains(it.question.type) }.filter { showQuestion(it.question.hidden) }
}

fun List<FormWithAnswers>.getRequiredQuestions(): List<FormWithAnswers> {
    // A question is required only when its required value equals OptionStatus.YES.type; a null
    // value is excluded.
    return this.filter { it.question.required != null && it.question.required == OptionStatus.YES.type }
        .filter { getAnswerableFormElements().contains(it.question.type) }
        .filter { showQuestion(it.question.hidden) }
}

fun List<FormWithAnswers>.getSingleQuestion(qId: String): FormWithAnswers? {
    val filteredList = this.filter { it.question.qid == qId }
    // If the qid appears more than once, null is returned rather than the first match.
    if (filteredList.size == 1) {
        return filteredList[0]
    }
    return null
}

internal fun FormWithAnswers.getSpreadSheetMapData(formId: String): Map<String, String> {
    return mapOf(
        SheetRequestParams.API_KEY to (this.question.apiKey ?: ""),
        SheetRequestParams.ACTION to SheetRequestAction.GET_DATA,
        SheetRequestParams.Q_ID to this.question.qid,
        SheetRequestParams.FORM_ID to formId,
        SheetRequestParams.CODE to (this.answer?.uppercase(Locale.ROOT) ?: "")
    )
}

internal fun autoFillAnswers(
    result: SpreadSheetResult,
    formDetails: List<FormWithAnswers>,
): List<FormWithAnswers> {
    val filteredLabels = result.labels
    val filteredValues = result.values
    val updateFormElements =
        formDetails.map { formElement ->
            val elementLabel = formElement.question.text
            val trimmedLabel = elementLabel?.trim()
            // Only the question text is trimmed, not the result labels, and indexOf takes the
            // first matching label. For example, labels ["Name","Age"] with values ["Ann"] give
            // "Age" index 1, which is not below the size 1, so that question is left unchanged.
            val index = filteredLabels.indexOf(trimmedLabel)
            if (index != -1 && index < filteredValues.size) {
                formElement.copy(answer = filteredValues[index])
            } else {
                formElement
            }
        }
    return updateFormElements
}

internal fun showQuestion(hidden: String?): Boolean {
    // A null hidden value or any value other than YES means the question is shown.
    return hidden == null || hidden != OptionStatus.YES.type
}

/**
 * Wraps each question; once a collapse element is reached, it and every following question start out not visible.
 * */
internal fun List<FormData>.getQuestionsData(): List<FormWithAnswers> {
    var isCollapsed = false
    return this.map {
        if (it.type == FormElement.COLLAPSE.type) {
            // The flag never resets, so the collapse element and everything after it get
            // isExpanded false, while earlier questions get null.
            isCollapsed = true
        }
        FormWithAnswers(id = it.qid, question = it, isExpanded = if (isCollapsed) false else null)
    }
}

/**
 * Logic behind the conditional form
 *
 * 1. Makes sure that the condition are available or not
 * 2. Check the question Ids on which the condition is set
 * 3. if the question for which we have set the condition has the answer we should check the answer with the conditions and hide or display the mapped questions
 * */
internal fun List<FormWithAnswers>.mapConditionsToTheForm(conditions: List<FieldMapping>?): List<FormWithAnswers> {
    if (conditions.isNullOrEmpty()) return this

    val questionIds = conditions.map { it.fieldId }
    val filteredList = this.map { questionItem ->
        val qid = questionItem.question.qid
        if (questionIds.contains(qid)) {
            // If several mappings share this fieldId, singleOrNull yields null and the question
            // gets no conditions.
            val requiredQuestion = conditions.singleOrNull { it.fieldId == qid }
            questionItem.copy(conditions = requiredQuestion?.conditions)
        } else {
            questionItem
        }
    }

    //For showing the fields
    val showFields = mutableListOf<String>()

    //For hiding the fields
    val hideFields = mutableListOf<String>()

    filteredList.forEach { question ->
        val conditionList = question.conditions
        if (!conditionList.isNullOrEmpty()) {
            val answer = question.answer
            if (!answer.isNullOrEmpty()) {
                // The conditions are keyed by answer value. An answer that matches no key adds
                // nothing from this question.
                val currentCondition = conditionList[answer]
                if (currentCondition != null) {
                    // When the answer matches a key, the hide lists of every other key go into
                    // hideFields and their show lists into showFields. After that, the matched
                    // key's show list goes into hideFields and its hide list into showFields.
                    val otherValues = conditionList.filterKeys { it != answer }
                    otherValues.forEach {
                        hideFields.addAll(it.value.hide)
                        showFields.addAll(it.value.show)
                    }
                }
                hideFields.addAll(currentCondition?.show ?: emptyList())
                showFields.addAll(currentCondition?.hide ?: emptyList())
            } else {
                // With no answer yet, the show lists of every key are collected into showFields.
                conditionList.forEach { (_, condition) ->
                    showFields.addAll(condition.show)
                }
            }
        }
    }

    return filteredList.map { question ->
        val isHidden = getHiddenValue(
            show = hideFields, hide = showFields, id = question.id
        )
        // The hidden flag is replaced only when getHiddenValue returns non-null; otherwise the
        // question keeps its current value.
        if (isHidden != null) question.copy(question = question.question.copy(hidden = isHidden))
        else question
    }
}

/**
 * For updating the questionnaire we need to compare the submission details from the saved submission and also we need to check what are the questions
 * that are in assigned forms so the questionnaire should be based on that and all the remaining details we need to take from the current submission
 * */
internal fun getSubmittedQuestionWithAnswers(
    assignedForms: String?, submittedForms: UseFormSubmissionData
): String {
    // A null assignedForms yields the JSON of an empty list. Only assigned questions are returned,
    // so answers in the submission without a matching assigned question id are ignored.
    val assignedQuestions = assignedForms?.let { it.getFormWithAnswersFromJson() }
    val updatedList = assignedQuestions?.map { questionItem ->
        val answer = submittedForms.answers[questionItem.id] ?: return@map questionItem
        val updatedAnswer = answer.getElementAnswer()
        questionItem.copy(answer = updatedAnswer)
    } ?: emptyList()
    return updatedList.getJsonString()
}

internal fun UserFormDetails.getFormSummary(
    conditionsResult: FormResult.Success<ConditionsData>,
    details: List<FormWithAnswers>,
    teamId: String,
    submissionCount: Int,
): FormSummary {
    // When data is null, null conditions are passed to getFieldMapping and getCalculationsMapping.
    // The summary always starts as FormType.NEW with progress 0 and no saved time or submission
    // id.
    val conditions = conditionsResult.data?.conditions
    return FormSummary(
        formId = this.id,
        title = this.title,
        teamId = teamId,
        createdAt = createdAt,
        lastSubmission = lastSubmission,
        lastSaved = null,
        submissionId = null,
        submissionCount = submissionCount,
        formType = FormType.NEW,
        progressValue = 0f,
        formDetails = details.mapConditionsToTheForm(conditions.getFieldMapping()).getJsonString(),
        submissionPermission = conditionsResult.data?.assigneeSubmissionPermission,
        calculationsConditions = conditions.getCalculationsMapping().toJsonString(),
    )
}

const val SUBMISSION_EDIT_PERMISSION = "submitAndEdit"
