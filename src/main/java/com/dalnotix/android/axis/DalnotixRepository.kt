package com.dalnotix.android.axis

/**
 * Marker for the repositories that the service locator hands out, one kind per [Type].
 */
interface DalnotixRepository {
  enum class Type {
    ALERTS,
    LEARNING,
    CONTENT_STATUS,
    SITE,
    LAUNCHER,
    HOME,
    REPORTING,
    FIELD_REPORTING,
    COURSE_FIELD_REPORTING,
    ASSIGNED_COURSE_FIELD_REPORTING,
    INKDOC_TOC,
    LANGUAGE_PREFERENCE,
    WHATS_NEW_INKDOC_TOC
  }
}
