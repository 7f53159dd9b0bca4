package com.dalnotix.api

/**
 * The reply of POST /multiget: for each query name (e.g. "profile"), each requested id mapped to
 * its own response.
 */
class MultiGetResponse<T> {
    @JvmField
    var result: @JvmSuppressWildcards Map<String, Map<String, Response<T>>>? = null
}
