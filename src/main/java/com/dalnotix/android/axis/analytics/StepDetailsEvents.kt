/*
 * Lists step details screen actions, from the title and buttons to leaving the step.
 */
package com.dalnotix.android.axis.analytics

enum class StepDetailsEvents(override val lookupKey: String) : LookUpKeyInterface {
    SCREEN_NAME ("ScreenName"),
    STEP_TITLE ("StepTitle"),
    OPEN_BUTTON("OpenButton"),
    MARK_COMPLETE_BUTTON("MarkCompleteButton"),
    SUBMIT_BUTTON("SubmitButton"),
    EXIT_STEP("ExitStep");
}
