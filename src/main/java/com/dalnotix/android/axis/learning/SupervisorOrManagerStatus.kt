package com.dalnotix.android.axis.learning

/**
 * Represents the status of a user. The user is either a supervisor or manager, or they are not.
 */
sealed class SupervisorOrManagerStatus {

    /** User is a supervisor or manager. */
    class ManagerOrSupervisor : SupervisorOrManagerStatus()

    /** User is not a supervisor or manager. */
    class NotManagerOrSupervisor : SupervisorOrManagerStatus()
}
