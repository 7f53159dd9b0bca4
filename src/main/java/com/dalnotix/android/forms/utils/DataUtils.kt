package com.dalnotix.android.forms.utils

import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.OptionStatus
import com.dalnotix.android.forms.api.UserKey

/**
 * Compared against UserKey.access.
 */
private const val USER_ACCESS_FULL = "full"

/**
 * Determines the hidden value ([OptionStatus.YES], [OptionStatus.NO], or null) for a given ID based on the provided list of shown and hidden IDs.
 *
 */
internal fun getHiddenValue(show: MutableList<String>, hide: MutableList<String>, id: String) = if (show.contains(id)) {
    OptionStatus.NO.type
} else if (hide.contains(id)) {
    OptionStatus.YES.type
} else null

/**
 * Filters the user keys by [USER_ACCESS_FULL].
 * Returns the first key from the filtered list if it's not empty,
 * otherwise returns the first value from the list, or null if empty.
 */
internal fun getUserKey(keys: List<UserKey>?) : String? {
    // Falls back to the first key of any access when none has full access.
    val userKey = keys?.filter { it.access == USER_ACCESS_FULL }
    return when {
        userKey?.isNotEmpty() == true -> { userKey.first().key }
        keys?.isNotEmpty() == true -> { keys.first().key }
        else -> null
    }
}

/**
 * Merges new submissions into the existing data map, either adding or removing the new data
 * based on the `shouldAddData` flag. Duplicate submissions are dropped.
 */
internal fun mergeData(
    currentData: Map<String, Map<String, Map<String, List<String>>>>?,
    userId: String,
    formId: String,
    newSubmissions: List<String>,
    shouldAddData: Boolean
):  Map<String, Map<String, Map<String, List<String>>>> {
    // Each map level is copied, so currentData is left unchanged. Keys other than "submissions"
    // are kept.
    val mutableData = currentData?.toMutableMap() ?: mutableMapOf()

    val mutableUserData = mutableData[userId]?.toMutableMap() ?: mutableMapOf()

    val mutableFormData = mutableUserData[formId]?.toMutableMap() ?: mutableMapOf()

    val currentSubmissions = mutableFormData["submissions"] ?: emptyList()

    // With current [a, b] and new [b, c], adding gives [a, b, c] and removing gives [a].
    val mergedSubmissions = if (shouldAddData) {
        (currentSubmissions + newSubmissions).distinct()
    } else {
        (currentSubmissions - newSubmissions.toSet()).distinct()
    }

    mutableFormData["submissions"] = mergedSubmissions

    mutableUserData[formId] = mutableFormData

    mutableData[userId] = mutableUserData

    return mutableData
}

/**
 * Determines whether the save button should be enabled, which is the case when any answerable
 * question of the provided list of [FormWithAnswers] has an answer.
 */
fun List<FormWithAnswers>?.saveButtonEnable(): Boolean {
    if (this == null) return false

    val answers = this.getAnswerableQuestions()
    // Any non-null answer counts, including an empty one.
    return answers.any { it.answer != null}
}
