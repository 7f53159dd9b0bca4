/*
 * Defines three fixed options, with no data or behaviour beyond their names.
 */
package com.dalnotix.android.axis.learning.reporting

enum class ManagerActionMoreOption {
    DELETE, MARK_COMPLETE, CANCEL
}
