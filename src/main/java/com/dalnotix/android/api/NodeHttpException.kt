package com.dalnotix.android.api

import com.dalnotix.api.NodeError
import java.io.IOException

/** An exception thrown when an API request returns an HTTP error response from Node. */
class NodeHttpException(
    /** The HTTP status of the response, e.g. 404, 500, etc. */
    val httpStatusCode: Int,
    /** The error response returned from the back-end. */
    val errorResponse: NodeError?
) : IOException() {

    /** The message of the error in the response. */
    val errorMessage: String?
        get() = errorResponse?.error?.message

    /**
     * A 401 without a parsed error body does not count; both must hold.
     */
    fun isUnauthorized(): Boolean = errorResponse?.error != null && httpStatusCode == 401

    companion object
}
