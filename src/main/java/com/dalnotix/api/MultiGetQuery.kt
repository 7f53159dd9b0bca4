/*
 * Builds the body of a multi-get request by collecting ids, fields, derefs and params into one
 * Query keyed by the resource name. Each add method creates its list or map on first use and
 * returns the same builder for chaining, so parts never added stay null. getBody wraps the live
 * query, so later adds still show up in it.
 */
package com.dalnotix.api

import java.util.Collections

/**
 * Represents a query object supported by dalnotix's API. **This does not make the actual HTTP call.**
 */
class MultiGetQuery(var resource: String) {
    var query: Query = Query()

    /**
     * Build the GET request object.
     */
    constructor(
        resource: String,
        ids: List<String>?,
        fields: List<String>?,
        derefs: List<String>?,
        params: Map<String, String>?
    ) : this(resource) {
        // Null arguments are skipped, leaving that part of the query null.
        ids?.let { addIds(it) }
        fields?.let { addFields(it) }
        derefs?.let { addDerefs(it) }
        params?.let { addParams(it) }
    }

    fun addDeref(deref: String): MultiGetQuery {
        return addDerefs(listOf(deref))
    }

    fun addDerefs(derefs: Collection<String>?): MultiGetQuery {
        if (query.derefs == null) {
            query.derefs = ArrayList()
        }
        query.derefs!!.addAll(derefs!!)
        return this
    }

    fun addField(field: String): MultiGetQuery {
        return addFields(listOf(field))
    }

    fun addFields(fields: Collection<String>?): MultiGetQuery {
        if (query.fields == null) {
            query.fields = ArrayList()
        }
        query.fields!!.addAll(fields!!)
        return this
    }

    fun addId(id: String): MultiGetQuery {
        return addIds(listOf(id))
    }

    fun addIds(ids: Collection<String>): MultiGetQuery {
        if (query.ids == null) {
            query.ids = ArrayList()
        }
        // Duplicates are kept: adding "a" twice yields ids ["a", "a"].
        query.ids!!.addAll(ids)
        return this
    }

    fun addParam(key: String, value: String): MultiGetQuery {
        return addParams(Collections.singletonMap(key, value))
    }

    fun addParams(params: Map<String, String>?): MultiGetQuery {
        if (query.params == null) {
            query.params = HashMap()
        }
        // A repeated key replaces the earlier value.
        query.params!!.putAll(params!!)
        return this
    }

    fun getBody(): Map<String, Query> {
        // For resource "users" after addId("7"), this returns an unmodifiable one-entry map from
        // "users" to a Query with ids ["7"].
        return Collections.singletonMap(resource, query)
    }

    class Query{
        @JvmField
        var ids: MutableList<String>? = null
        var fields: MutableList<String>? = null
        var derefs: MutableList<String>? = null
        var params: MutableMap<String, String>? = null
    }
}
