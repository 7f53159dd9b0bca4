package com.dalnotix.android.axis.learning

/**
 * Value set representing Team membership state
 */
internal sealed class TeamMembership {
    /**
     * User has no team
     */
    object HasNoTeam: TeamMembership()
    /**
     * User has at least one team
     */
    object HasTeam: TeamMembership()
}
