package com.dalnotix.api

import com.dalnotix.api.Response.Info

/**
 * A node response with [NumericPaging] data that also carries an additional context payload.
 */
class NumericNodeResponseWithContext<T : Any, S : Any> {
    /**
     * All four fields, context included, must be assigned before any is read.
     */
    lateinit var info: Info
    lateinit var result: T
    lateinit var paging: NumericPaging
    lateinit var context: S

    override fun toString(): String =
        "info=$info, result=$result" +
            "paging=$paging" +
            "context=$context"
}
