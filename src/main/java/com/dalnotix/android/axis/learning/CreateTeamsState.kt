/*
 * Pairs each team-creation state with a text type and a boolean flag.
 */
package com.dalnotix.android.axis.learning

sealed class CreateTeamsState(val type: String, val state: Boolean) {
    class Enabled : CreateTeamsState("enabled", true)

    class Disabled : CreateTeamsState("disabled", false)
}
