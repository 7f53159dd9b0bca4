/*
 * Lists the reasons a manager can give when acting on a course assignment; each slug is the string
 * matched against the server's reason list and sent with the request.
 */
package com.dalnotix.android.axis.learning

enum class ManagerActionCourseReasonSlug(val slug: String) {
    NoLongerEmployed("noLongerEmployed"),

    DuplicateAssignment("duplicateAssignment"),

    UserUnknown("userUnknown"),

    AssignedInWrongLanguage("assignedInWrongLanguage"),

    Other("other"),

    CompletedInAnotherSystem("completedInAnotherSystem"),

    CompletedEquivalentVersion("completedEquivalentVersion"),

    CompletedInPerson("completedInPerson")
}
