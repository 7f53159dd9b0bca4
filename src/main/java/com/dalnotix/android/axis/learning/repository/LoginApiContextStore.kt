/*
 * Holds one ApiContext in memory: it is null until setApiContext stores one, and each later call
 * replaces it.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.api.ApiContext
import com.dalnotix.api.ApiContextStore

class LoginApiContextStore : ApiContextStore {

    private var mApiContext: ApiContext? = null

    override fun getApiContext(): ApiContext? = mApiContext

    override fun setApiContext(ctx: ApiContext) {
        mApiContext = ctx
    }
}
