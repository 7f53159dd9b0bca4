/*
 * Lists the trainer sign-off flow steps, from starting and acknowledging through entering trainer
 * details to submitting and exiting.
 */
package com.dalnotix.android.axis.analytics

enum class TrainerSignOffEvents(override val lookupKey: String) : LookUpKeyInterface {



    SCREEN_NAME ("ScreenName"),
    /**
     * Keys here spell "Signoff" as one word, as CourseDetailsEvents does.
     */
    START_TRAINER_SIGN_OFF ("StartTrainerSignoff"),
    ACKNOWLEDGE_BUTTON("AcknowledgeButton"),
    INPUT_TRAINER_NAME("InputTrainerName"),
    INPUT_TRAINER_USERNAME("InputTrainerUserName"),
    SUBMIT_BUTTON("SubmitButton"),
    EXIT_TRAINER_SIGN_OFF("ExitTrainerSignoff");

}
