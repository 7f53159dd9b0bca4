package com.dalnotix.android.axis.learning

/**
 * Data class, so equality and copy cover all six statuses; a change in any one gives an unequal
 * context.
 */
data class LearningUserContext(
  /**
   * The current user's team status.
   */
  val teamStatus: TeamsFeatureStatus,

  /**
   * The current user's admin role status.
   */
  val adminStatus: TeamsFeatureAdminStatus,

  /**
   * The current user's TeamsFeature role.
   */
  val teamsFeatureRole: TeamsFeatureRole,

  /**
   * Determines whether or not the user has courses to assign.
   */
  val userHasCoursesToAssign: UserHasCoursesToAssign,

  /**
   * Determines whether or not the user is supervisor or manager.
   */
  val supervisorOrManagerStatus: SupervisorOrManagerStatus,

  /**
   * Determines whether or not a user has field reporting feature enabled.
   */
  val fieldReportingStatus: FieldReportingFeatureStatus
)
