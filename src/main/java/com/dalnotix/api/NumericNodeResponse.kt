package com.dalnotix.api

import com.dalnotix.api.Response.Info

/**
 * A node response that carries [NumericPaging] data.
 * @param T The result field's type.
 * @property info The [Info] data describing this response.
 * @property result The data payload.
 * @property paging The paging data for this result.
 */
class NumericNodeResponse<T : Any> {
    /**
     * Each lateinit field throws UninitializedPropertyAccessException if read before being
     * assigned.
     */
    lateinit var info: Info
    lateinit var result: T
    lateinit var paging: NumericPaging

    /**
     * Reads every field, so it throws if any is still unassigned.
     */
    override fun toString(): String =
        "info=$info, result=$result" +
            "paging=$paging"
}
