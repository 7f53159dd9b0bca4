package com.dalnotix.android.axis.learning

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Enum representing the types of screens supported.
 */
@Parcelize
enum class ScreenType(val type: String) : Parcelable {

    MARK_COMPLETE("markComplete"),

    /**
     * The type string "unassign" differs from the constant name, so match on type rather than
     * name.
     */
    DELETE("unassign");
}
