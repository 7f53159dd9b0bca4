/*
 * Maps an Activity to its ActivityHolder; getProvider() returns ProviderSource.provider passed
 * through a selector that, as set here, returns it unchanged.
 */
package app.activity

import android.app.Activity

interface ActivityProvider {

    fun getActivityHolder(activity: Activity): ActivityHolder

    companion object ProviderHolder {
        private var selector: (ActivityProvider) -> ActivityProvider = { it }

        fun getProvider(): ActivityProvider {
            return selector(ProviderSource.provider)
        }
    }
}
