package com.dalnotix.android.axis.learning

// Value set representing teams feature status
sealed class TeamsFeatureStatus {
    /**
     * Instances compare by identity, so use is checks, not equality.
     */
    class Disabled: TeamsFeatureStatus()
    class Enabled: TeamsFeatureStatus()
}
