package com.dalnotix.android.axis.learning

import com.dalnotix.api.Team

/**
 * Value set representing possible roles for teams feature
 */
sealed class TeamsFeatureRole {
    /**
     * User is connected to one or more teams in their role as
     * manager or supervisor.
     */
    class ManagerOrSupervisor(val teams: Map<String, Team>): TeamsFeatureRole()
    /**
     * User has a manager or supervisor role but currently has
     * no teams.
     */
    class ManagerOrSupervisorNoTeams: TeamsFeatureRole()
}
