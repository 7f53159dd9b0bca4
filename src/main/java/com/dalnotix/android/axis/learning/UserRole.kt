package com.dalnotix.android.axis.learning

// Value set that represents the specific role of the user
internal sealed class UserRole {
    /**
     * Plain classes with identity equality. Match roles using is checks.
     */
    class Manager: UserRole()
    class Supervisor: UserRole()
    class Learner: UserRole()
}
