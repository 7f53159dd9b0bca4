/*
 * Bundles a required authoredCourseId with five optional values for one query.
 */
package com.dalnotix.api

/**
 * Each optional value defaults to null, so callers pass only the ones they need.
 */
data class TeamsFromAuthoredCourseRequestQuery(val authoredCourseId: String,
                                               val start: Int? = null,
                                               val count: Int? = null,
                                               val q: String? = null,
                                               val sort: String? = null,
                                               val direction: String? = null)
