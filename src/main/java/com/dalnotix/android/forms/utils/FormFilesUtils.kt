/*
 * Builds unique file names and per-user storage paths, and handles the two ends of a file upload
 * for form answers. getSubmissionUrlData collects the local file entries from upload questions.
 * After those files are uploaded, getSubmissionsAnswersData swaps each entry for its uploaded
 * value using a map keyed by the same entry strings. Both steps split answers with
 * getMultipleAnswers, so the keys in urlData must match those split entries exactly.
 */
package com.dalnotix.android.forms.utils

import com.dalnotix.android.forms.api.FormElement
import com.dalnotix.android.forms.api.FormWithAnswers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

internal fun generateUniqueFileName(): String {
    // The name is "file_", then a 15-character timestamp, then a 36-character UUID, with no
    // separator between the timestamp and the UUID.
    val currentDate = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
    val randomId = UUID.randomUUID().toString()
    return "file_$currentDate$randomId"
}

/**
 * return a List of File path which needs to be uploaded
 * **/
internal fun List<FormWithAnswers>?.getSubmissionUrlData(): List<String> {
    // A null receiver gives an empty list. Only upload questions with a non-empty answer count,
    // and each answer may hold several entries, which are flattened into one list.
    return this?.filter { it.question.type == FormElement.UPLOAD_FILE.type }
        ?.filter { !it.answer.isNullOrEmpty() }?.map { it.answer.getMultipleAnswers() }?.flatten() ?: emptyList()
}


internal fun List<FormWithAnswers>?.getSubmissionsAnswersData(
    urlData: Map<String, String>
): List<FormWithAnswers>? {
    if (this == null) return null

    val questionList = mutableListOf<FormWithAnswers>()

    this.forEach { question ->
        val filesList = mutableListOf<String>()
        if (question.question.type == FormElement.UPLOAD_FILE.type && !question.answer.isNullOrEmpty()) {
            val answers = question.answer.getMultipleAnswers()
            // An entry with no key in urlData is dropped. If no entry matches, the answer becomes
            // the converted empty list instead of keeping the local paths.
            answers.forEach { file ->
                urlData[file]?.let { filesList.add(it) }
            }
            questionList.add(question.copy(answer = filesList.convertToString()))
        } else {
            questionList.add(question)
        }
    }

    return questionList
}

/**
 * Creates the file storage path for the given [userId] and [fileName].
 *
 * Example: `getWorkflowsFileStoragePath("user123", "file.png")` -> "user123/file.png"
 *
 */
internal fun getWorkflowsFileStoragePath(userId: String, fileName: String) =
    "$userId/$fileName"
