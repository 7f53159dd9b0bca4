package com.dalnotix.android.axis.learning

//Value set representing admin status for teams feature
sealed class TeamsFeatureAdminStatus {
    /**
     * Plain classes, so == compares identity. Test with is instead.
     */
    class Admin: TeamsFeatureAdminStatus()
    class NonAdmin: TeamsFeatureAdminStatus()
}
