package com.dalnotix.android.forms.utils

import com.dalnotix.android.forms.api.ActionItem
import com.dalnotix.android.forms.api.Condition
import com.dalnotix.android.forms.api.ConditionItem
import com.dalnotix.android.forms.api.FieldMapping
import com.dalnotix.android.forms.api.FieldType
import com.dalnotix.android.forms.api.FormElement
import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.OperationType
import com.dalnotix.android.forms.api.TermItem
import com.dalnotix.android.forms.api.VisibilityType

import com.google.gson.reflect.TypeToken

import java.util.Locale

import net.objecthunter.exp4j.ExpressionBuilder

import com.google.gson.Gson

/**
 * Returns a list of [ConditionItem] objects where the [type] property matches
 * [FieldType.CALCULATION.type]. These items are used for performing calculations
 * on form data.
 *
 * This function extracts the relevant calculation items from a nullable list of
 * [ConditionItem] objects, returning an empty list if no matching items are found.
 *
 */
fun List<ConditionItem>?.getCalculationsMapping(): List<ConditionItem> {
    // Items keep their input order. A null receiver gives an empty list.
    val calculationsIds = mutableListOf<ConditionItem>()

    this?.forEach { item ->
        if (item.type == FieldType.CALCULATION.type) {
            calculationsIds.add(item)
        }
    }
    return calculationsIds
}

/**
 * Converts a JSON string to a list of [ConditionItem] objects.
 * An empty string gives an empty list.
 *
 */
fun String.getConditionsList(): List<ConditionItem> {
    if (this.isEmpty()) return emptyList()

    val jsonSerializer = Gson()
    val type = object : TypeToken<List<ConditionItem>>() {}.type

    return jsonSerializer.fromJson(this, type) as List<ConditionItem>
}

/**
 * Retrieves a list of [FieldMapping] objects based on the provided list of [ConditionItem].
 * Filters and maps condition items of type [FieldType.FIELD], converting them into [FieldMapping]
 * objects.
 */
fun List<ConditionItem>?.getFieldMapping(): List<FieldMapping> {
    // Reassigned on every match because getFieldMappingValues returns a new list each time, so
    // mappings build up across condition items.
    var mappingFieldList = listOf<FieldMapping>()

    this?.forEach { conditionItem ->
        if (conditionItem.type == FieldType.FIELD.type) {
            // Only the first term of a field condition is used. Items with no terms add nothing.
            conditionItem.termsItem.firstOrNull()?.let { term ->
                mappingFieldList = getFieldMappingValues(term, conditionItem, mappingFieldList)
            }
        }
    }

    return mappingFieldList
}

/**
 * Extracts field mapping values from the provided [TermItem], [ConditionItem], and existing
 * mapping list. Updates the given list of [FieldMapping] objects with the new mappings derived
 * from the terms and action items.
 *
 */
private fun getFieldMappingValues(
    term: TermItem,
    conditionItem: ConditionItem,
    mappingFieldList: List<FieldMapping>
): MutableList<FieldMapping> {
    // Works on a copy, so the caller's list is never modified.
    val mutableFieldList = mutableListOf<FieldMapping>()
    mutableFieldList.addAll(mappingFieldList)

    val fieldToHandle = term.field
    // A term without a value is keyed the same as a term whose value is empty.
    val value = term.value ?: ""
    val operator = term.operator
    val actionItem = conditionItem.actionItem.firstOrNull()

    val hiddenList = mutableListOf<String>()
    val showList = mutableListOf<String>()

    // SHOW adds the single field and SHOW_MULTIPLE adds the fields list. Any other visibility adds
    // nothing to show.
    if (actionItem?.visibility == VisibilityType.SHOW.type) {
        showList.addAll(listOf(actionItem.field))
    } else if (actionItem?.visibility == VisibilityType.SHOW_MULTIPLE.type) {
        showList.addAll(actionItem.fields)
    }

    // Matched by containment, so any visibility whose type contains the HIDE type adds the single
    // field to hide.
    if (actionItem?.visibility?.contains(VisibilityType.HIDE.type) == true) {
        hiddenList.addAll(listOf(actionItem.field))
    }

    // An existing entry is merged only when exactly one entry has this field. Otherwise a new
    // entry is appended.
    val item = mutableFieldList.filter { it.fieldId == fieldToHandle }
    val foundItem = if (item.size == 1) item[0] else null

    if (foundItem != null) {
        val mappingIndex = mutableFieldList.indexOf(foundItem)
        // Earlier show and hide lists for the same value are carried into the new condition, each
        // with its own duplicates dropped.
        val condition = foundItem.conditions[value]
        condition?.let {
            hiddenList.addAll(it.hide.distinct())
            showList.addAll(it.show.distinct())
        }
        // The merged entry is removed and re-added, so it moves to the end of the list.
        mutableFieldList.removeAt(mappingIndex)
        // The condition for this value replaces the old one under the same key. Conditions for
        // other values are kept.
        val newMap = foundItem.conditions + mapOf(
            value to Condition(
                operation = operator,
                show = showList,
                hide = hiddenList
            )
        )
        mutableFieldList.add(FieldMapping(fieldToHandle, newMap))
    } else {
        mutableFieldList.add(
            FieldMapping(
                fieldToHandle, mapOf(
                    value to Condition(
                        operation = operator,
                        show = showList,
                        hide = hiddenList
                    )
                )
            )
        )
    }
    return mutableFieldList
}

/**
 * Groups conditions by shared fields ID.
 */
fun List<ConditionItem>.getGroupedConditions(): List<List<ConditionItem>> {
    // The key is the set of term fields, so field order and repeats don't split groups. Terms on
    // [a, b] and [b, a, a] both fall under {a, b}. Groups keep first-appearance order.
    val grouped = groupBy { condition ->
        condition.termsItem.map { it.field }.toSet()
    }

    val result = grouped.values.toList()

    return result
}

/**
 * Converts a `String` to a `Double` value.
 * If the `String` is `null` or cannot be parsed as a number, it defaults to `0.0`.
 *
 */
val String?.numValue: Double get() = try { this?.toDouble() ?: 0.0 } catch (_: NumberFormatException) { 0.0 }

/**
 * Processes a calculation action by performing arithmetic operations on the operands and updating
 * the result in the specified field.
 *
 */
fun handleAction(
    action: ActionItem,
    updatedList: List<FormWithAnswers>,
    answeredValues: Map<String, Boolean>,
    calculationsConditions: List<ConditionItem>,
    isResubmitting: Boolean
) : List<FormWithAnswers> {
    var equation: String?
    var result: String? = null

    when {
        (action.operandsList.size == 1) -> {
            // With one operand, the value is copied from that answer, or else from the question's
            // default value. No formatting is applied.
            result = action.operandsList.first().let { operand ->
                val answer = updatedList.singleOrNull { it.id == operand }
                answer?.answer ?: answer?.question?.defaultValue
            }
        }
        else -> {
            // The calculation runs once, as soon as any answered value is present.
            answeredValues.values.any outer@{ value ->
                if (value == null) return@outer false

                // Operands without a calc value are paired with null.
                val calcItemList = mutableListOf<Pair<String, Double?>>()

                action.operandsList.forEach {
                    val key = it

                    val formWithAnswers = answeredValues[key]

                    val item = updatedList.singleOrNull { it.id == key }
                    val calcValues = item?.question?.calcValues?.getCalcValue(formWithAnswers)

                    calcItemList.add(it to calcValues)
                }

                if (calcItemList.any { it.second == null }) return@outer true

                // Each "{operand}" placeholder is replaced by its value text. For example,
                // "{a}+{b}" with a=2.0 and b=3.0 becomes "2.0+3.0". Any null value skips the
                // calculation, and a repeated operand keeps its last value.
                equation = calcItemList.toMap().entries.fold(action.equation) { acc, entry ->
                    val (key, value) = entry
                    acc?.replace("{$key}","$value")
                }

                val operation = ExpressionBuilder(equation).build()
                val calcResult = operation.evaluate()

                result = updateResult(
                    calcResult,
                    action.useCommasForDecimals,
                    action.decimalPlaces?.toInt(),
                    action.showEmptyDecimals
                )

                return@outer true
            }
        }
    }
    // A null result leaves the list unchanged.
    return handleResult(
        result,
        updatedList,
        action.resultField,
        calculationsConditions,
        isResubmitting
    )
}

/**
 * Processes conditions by invoking [handleTerm] to evaluate whether all their terms pass.
 * The first condition whose terms pass has its action applied through [handleAction];
 * the remaining conditions are skipped.
 *
 */
fun handleCondition(
    fieldConditions: List<ConditionItem>,
    formDetails: List<FormWithAnswers>, answeredValues: MutableMap<String, Boolean>,
    calculationsConditions: List<ConditionItem>,
    isResubmitting: Boolean
) : Pair<List<FormWithAnswers>, MutableMap<String, Boolean>> {
    // Conditions are tried in order, and each action sees the list as updated so far.
    var formWithAnswers = formDetails

    fieldConditions.forEach {
        val handledValues = handleTerm(it, formWithAnswers, answeredValues)
        if (handledValues != null) {
            answeredValues.putAll(handledValues)

            // A condition with no action or with several actions applies nothing, yet still ends
            // the loop.
            val action = it.actionItem.singleOrNull()
            action?.let { actionItem ->
                val actionList = handleAction(
                    action = actionItem,
                    updatedList = formWithAnswers,
                    answeredValues = answeredValues,
                    calculationsConditions = calculationsConditions,
                    isResubmitting = isResubmitting
                )

               formWithAnswers = actionList
            }
            return Pair(formWithAnswers, answeredValues)
        }
    }
    return Pair(formWithAnswers, answeredValues)
}

/**
 * Handles the result of an action and updates form details with the new result.
 * Calls [updateCalculations] if the updated field is used by existing calculation conditions.
 */
fun handleResult(
    result: String?,
    formDetails: List<FormWithAnswers>,
    resultField: String,
    calculationsConditions: List<ConditionItem>,
    isResubmitting: Boolean
) : List<FormWithAnswers> {
    // With no result, the input list is returned as is.
    val actionResult = result ?: return formDetails
    var updatedList  = formDetails

    val selectedQuestion = formDetails.singleOrNull { it.id == resultField }
    val type = selectedQuestion?.question?.type
    // Only text and number box fields receive the result. Any other type, or a missing field,
    // leaves the list unchanged and triggers no recalculation.
    if (type == FormElement.LONG_TEXT_BOX.type
        || type == FormElement.SHORT_TEXT_BOX.type
        || type == FormElement.TEXT_NUMBER_BOX.type) {

        updatedList = updatedList.addAnswer(qid = selectedQuestion!!.question!!.qid,
            answer = actionResult,
            isResubmitting = isResubmitting
        )

        // This can re-enter updateCalculations, so calculations that depend on this field update
        // in turn.
        val relatedConditions = calculationsConditions.filter {
            it.termsItem.any { term -> term.field == resultField }
        }
        if (relatedConditions.isNotEmpty()) {
            updatedList = updateCalculations(
                formDetails = updatedList,
                calculationsConditions = relatedConditions,
                isResubmitting = isResubmitting
            )
        }
    }
    return updatedList
}

/**
 * Evaluates terms from a condition item to determine if answer meets the specified criteria.
 * See [processTerm] for the actual logic.
 */
fun handleTerm(
    item: ConditionItem,
    updatedList: List<FormWithAnswers>,
    answeredValues: MutableMap<String, Boolean>
) : Map<String, Boolean>? {
    // Terms are ANDed, and evaluation stops at the first failing term. Terms that passed before it
    // have already written true into answeredValues.
    var isConditionFailed = false

    item.termsItem.forEach { term ->
        if (!isConditionFailed) {
            isConditionFailed = processTerm(updatedList, answeredValues, term)
        } else {
            return@forEach
        }
    }
    // On success this returns the same map that was passed in, not a copy.
    val result = if (isConditionFailed) null else answeredValues

    return result
}

/**
 * Processes a single term by comparing a question's answer with a specified operator and value.
 * Returns true when the term is not met.
 */
private fun processTerm(
    list: List<FormWithAnswers>,
    map: MutableMap<String, Boolean>,
    item: TermItem
) : Boolean {
    var isConditionFailed = false

    val field = item.field
    // A missing answer, or several entries with this id, gives a null answer and the term fails.
    val answer = list.singleOrNull { it.id == field }?.answer
    val operator = item.operator

    // Operators other than FILLED, GREATER_THAN and LESS_THAN never fail the term and write
    // nothing.
    when {
        (operator == OperationType.FILLED.type ) -> {
            if (!answer.isNullOrEmpty()) {
                map[field] = true
            } else {
                isConditionFailed = true
            }
        }
        (operator == OperationType.GREATER_THAN.type) -> {
            if (!answer.isNullOrEmpty()) {
                // Non-numeric text counts as 0.0, so an answer "abc" passes GREATER_THAN with
                // value "-1".
                val ans = answer.numValue
                val value = item.value?.numValue!!

                if (ans > value) {
                    map[field] = true
                } else {
                    isConditionFailed = true
                }
            } else {
                isConditionFailed = true
            }
        }
        (operator == OperationType.LESS_THAN.type) -> {
            if (!answer.isNullOrEmpty()) {
                val ans = answer.numValue
                val value = item.value?.numValue!!

                if (ans < value) {
                    map[field] = true
                } else
                    isConditionFailed = true
            } else {
                isConditionFailed = true
            }
        }
    }
    return isConditionFailed
}

/**
 * Converts a list of [ConditionItem] objects to a JSON string.
 */
fun List<ConditionItem>.toJsonString(): String {
    return Gson().toJson(this)
}

/**
 * Updates form calculations by processing grouped conditions.
 * Calls [handleCondition] to apply the conditions to the form details and track answered values.
 */
fun updateCalculations(
    formDetails: List<FormWithAnswers>,
    calculationsConditions: List<ConditionItem>,
    isResubmitting: Boolean
) : List<FormWithAnswers> {
    var formWithAnswers = formDetails
    // Shared across all groups, so marks from earlier groups stay visible to later ones.
    val answeredValues = mutableMapOf<String, Boolean>()

    // Each group goes through handleCondition, so at most one condition per group of fields
    // applies.
    val mapping = calculationsConditions.getGroupedConditions()

    mapping.forEach { fieldConditions ->
        val result = handleCondition(
            fieldConditions,
            formWithAnswers,
            answeredValues,
            calculationsConditions,
            isResubmitting
        )
        formWithAnswers = result.first
        answeredValues.putAll(result.second)
    }
    return formWithAnswers
}

/**
 * Used to format a numerical result according to specified options for decimal separators and precision.
 */
fun updateResult(
    value: Double,
    useCommasForDecimals: Boolean?,
    decimalPlaces: Int?,
    showEmptyDecimals: Boolean?
): String {
    // The separator is always '.' here. For example, 3.5 with 2 places gives "3.50". With no
    // decimal places set, the plain value text is used.
    val formattedValue = if (decimalPlaces != null) String.format(Locale.ROOT, "%.${decimalPlaces}f", value) else value.toString()

    // Only a ".00" or ",00" ending triggers stripping. "4.00" becomes "4", while "4.50" and
    // "4.000" stay as they are.
    val processedValue = if (showEmptyDecimals == false && (formattedValue.endsWith(".00") || formattedValue.endsWith(",00"))) {
        formattedValue.replace(Regex("[,.]0*$"), "") // Removes unnecessary decimals
    } else {
        formattedValue
    }

    // Every '.' is swapped, so "3.50" becomes "3,50".
    return if (useCommasForDecimals == true) processedValue.replace('.', ',') else processedValue
}
