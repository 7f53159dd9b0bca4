/*
 * Reports whether any of the three feature flags on the data is set.
 */
package app.ask

import com.dalnotix.android.ask.AskDalnotixData

fun AskDalnotixData.isAnyEnabled(): Boolean {
    return this.enableAskDalnotix || this.enableFAQ || this.enableSummary
}
