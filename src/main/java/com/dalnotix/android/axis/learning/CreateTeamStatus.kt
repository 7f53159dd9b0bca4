/*
 * Two-state marker for whether team creation is enabled or disabled.
 */
package com.dalnotix.android.axis.learning

sealed class CreateTeamStatus {
    class Disabled : CreateTeamStatus()

    class Enabled : CreateTeamStatus()
}
