/*
 * Holds the last ApiContext passed to setApiContext in memory; getApiContext returns null until
 * the first set.
 */
package com.dalnotix.android

import com.dalnotix.api.ApiContext
import com.dalnotix.api.ApiContextStore

internal class ApiContextHolder : ApiContextStore {

    private var apiContext: ApiContext? = null

    override fun getApiContext(): ApiContext? = apiContext

    override fun setApiContext(ctx: ApiContext) {
        apiContext = ctx
    }
}
