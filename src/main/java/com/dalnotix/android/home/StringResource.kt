/*
 * Maps an optional user string to an Int resource id, and each implementation decides how to treat
 * null.
 */
package com.dalnotix.android.home

interface StringResource {
    fun getResourceId(user: String?): Int
}
