package com.dalnotix.api

import com.dalnotix.api.Response.Info

/**
 * A generic model class for deserializing responses. The result object is deserialized into the
 * class specified by the generic parameter.
 */
class NodeResponse<T> {
    var info: Info? = null
    @JvmField
    var result: T? = null
    var paging: Paging? = null

    override fun toString(): String {
        // No separator comes before paging, e.g. "result=Xpaging=Y".
        return "info=$info, result=$result" +
            "paging=$paging"
    }
}
