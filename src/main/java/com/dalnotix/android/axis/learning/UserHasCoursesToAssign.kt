package com.dalnotix.android.axis.learning

/**
 * Whether there are courses to assign:
 *  HasCourses: there are courses that can be assigned
 *  NoCourses: there are no courses that can be assigned
 */
sealed class UserHasCoursesToAssign {
    /**
     * Neither data classes nor objects. Distinguish cases with is, not ==.
     */
    class HasCourses: UserHasCoursesToAssign()
    class NoCourses: UserHasCoursesToAssign()
}
