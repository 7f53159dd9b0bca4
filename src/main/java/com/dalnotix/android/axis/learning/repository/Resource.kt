/*
 * Tags a value with its load state: success holds data, loading may hold data, and error adds a
 * message.
 */
package com.dalnotix.android.axis.learning.repository

sealed class Resource<T>(
    val data: T? = null,
    val message: String? = null
) {

    class Success<T>(data: T) : Resource<T>(data)

    class Loading<T>(data: T? = null) : Resource<T>(data)

    class Error<T>(message: String, data: T? = null) : Resource<T>(data, message)
}
