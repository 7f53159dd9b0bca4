/*
 * Generic response envelope: nullable result of type T and optional status code.
 */
package com.dalnotix.android.ask.api

class AIResponse <T>{
    @JvmField
    var result: T? = null
    var statusCode: Int? = null
}
