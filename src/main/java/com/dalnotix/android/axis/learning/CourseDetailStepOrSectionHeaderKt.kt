/*
 * A row counts as signed off only when it is a step with a non-empty signedOffBy.
 */
package com.dalnotix.android.axis.learning

fun CourseDetailStepOrSectionHeader.signedOffByTrainer(): Boolean {
    if (isHeader) return false
    return !step?.signedOffBy.isNullOrEmpty()
}
