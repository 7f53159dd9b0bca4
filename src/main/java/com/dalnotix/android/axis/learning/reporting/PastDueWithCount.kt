/*
 * Either hides the marker or carries an Int count to show with it.
 */
package com.dalnotix.android.axis.learning.reporting

sealed class PastDueWithCount {
    object Hide: PastDueWithCount()
    class Show(val count:Int): PastDueWithCount()
}
