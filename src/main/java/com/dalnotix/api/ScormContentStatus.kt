package com.dalnotix.api

/**
 * Enum for scorm course status
 */
enum class ScormContentStatus {
    /**
     * ScormProgress.registrationCompletion holds one of these, or null.
     */
    COMPLETED,
    UNKNOWN,
    INCOMPLETE
}
