package com.dalnotix.android.api

import com.dalnotix.api.ApiErrorCode
import com.dalnotix.api.Response
import java.io.IOException

/** An exception thrown when an API request returns an HTTP error response. */
class HttpException(
    /** The HTTP status of the response, e.g. 404, 500, etc. */
    val httpStatusCode: Int,
    /** The error response returned from the back-end. */
    val errorResponse: Response<*>
) : IOException() {

    /**
     * Returns `true` if this exception was encountered while performing a request that requires
     * re-reauthentication.
     */
    val requiresReauthentication: Boolean
        get() {
            // A response without a status never requires reauthentication.
            val error = errorResponse.status ?: return false

            return when {
                // AuthenticationRequired matches by error kind; the other codes below must match
                // exactly.
                ApiErrorCode.isKindOfError(error.statusCode, "AuthenticationRequired") -> true
                error.statusCode == "InvalidCredentials" -> true
                error.statusCode == "InvalidEmailAddress" -> true
                error.statusCode == "InvalidAccessToken" -> true
                error.statusCode == "KillSwitch" -> true
                error.statusCode == "MissingConsent" -> true
                else -> false
            }
        }
}
