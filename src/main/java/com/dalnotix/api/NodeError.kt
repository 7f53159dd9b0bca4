package com.dalnotix.api

import com.dalnotix.api.Response.Info

/**
 * A model class that can deserialize the error object of a response.
 */
class NodeError {
    @JvmField
    var info: Info? = null
    @JvmField
    var error: Error? = null

    override fun toString(): String {
        return "info=$info, error=$error"
    }

    class Error {
        @JvmField
        var message: String? = null

        override fun toString(): String {
            // Output ends with a comma and space, e.g. "message=x, ".
            return "message=$message, "
        }
    }
}
