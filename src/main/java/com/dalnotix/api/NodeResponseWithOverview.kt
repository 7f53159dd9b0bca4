package com.dalnotix.api

import com.dalnotix.api.Response.Info

/**
 * A variant of [NodeResponse] with an additional overview object. The outer class records
 * information about the request as well as paging information while the [result]
 * object contains the API data.
 */
class NodeResponseWithOverview<T: Any, S: Any> {
    /**
     * Reading any of these before it is set, including in toString, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var info: Info
    lateinit var result: T
    lateinit var paging: Paging
    lateinit var overview: S

    override fun toString(): String {
        return "info=$info, result=$result" +
            "paging=$paging" +
            "overview=$overview"
    }
}
