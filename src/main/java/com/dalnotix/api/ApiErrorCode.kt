package com.dalnotix.api

/**
 * Error code strings. codeParentMap groups several codes under AUTHENTICATION_REQUIRED, so one
 * check covers the whole family.
 */
object ApiErrorCode {
    // Authentication Errors
    /** Authentication is required. */
    const val AUTHENTICATION_REQUIRED = "AuthenticationRequired"

    /** The access token used in a request is no longer valid as it has expired. **/
    const val ACCESS_TOKEN_EXPIRED = "AccessTokenExpired"

    /** The refresh token used to obtain a new access token is no longer valid as it has expired. **/
    const val REFRESH_TOKEN_EXPIRED = "RefreshTokenExpired"

    /** The provided access token is invalid. **/
    const val INVALID_ACCESS_TOKEN = "InvalidAccessToken"

    // Credentials Errors
    /** The invalid credentials provided to the server */
    const val INVALID_CREDENTIALS = "InvalidCredentials"

    /** The default password was used with an unsupported request attempt */
    const val DEFAULT_PASSWORD_ERROR = "DefaultPasswordError"

    /** The email provided to the server was missing or malformed */
    const val INVALID_EMAIL_ADDRESS = "InvalidEmailAddress"

    /** The password reset token used to reset a password is no longer valid as it has expired. */
    const val EXPIRED_PASSWORD_RESET_TOKEN = "ExpiredPasswordResetToken"

    /** The user must change their password before they can do anything. */
    const val PASSWORD_NOT_SET = "PasswordNotSet"

    // Device Errors
    /** The request is not valid for the site. */
    const val INVALID_FOR_SITE = "InvalidForSite"

    /** The maximum number of login attempts has been exceeded. */
    const val LOGIN_ATTEMPT_EXCEEDED = "LoginAttemptExceeded"

    /** You have exceeded the maximum number of devices per user. */
    const val DEVICE_LIMIT_EXCEEDED = "DeviceLimitExceeded"

    /** The device has been banned from logging in, registering, and using the app */
    const val DEVICE_BANNED = "DeviceBanned"

    /** The device has been deregistered and unable to use the app */
    const val DEVICE_DEREGISTERED = "DeviceDeregistered"

    // User Data Errors
    /**
     * The user has not consented to the Privacy Policy or Terms of Use. The user can't be activated
     * until they have given consent.
     */
    const val MISSING_CONSENT = "MissingConsent"

    // Data Consistency Errors
    /** A feature was accessed that is being serviced. */
    const val KILL_SWITCH = "KillSwitch"

    /** The resource currently exists and cannot be overwritten */
    const val RESOURCE_ALREADY_EXISTS = "ResourceAlreadyExists"

    /** The requested resource was not found. */
    const val RESOURCE_NOT_FOUND = "ResourceNotFound"

    /** Cannot obtain a lock because a lock already exists for the same resource. */
    const val LOCK_ALREADY_EXISTS = "LockAlreadyExists"

    /** Maps error codes to their parent codes. */
    private val codeParentMap = mapOf(
        ACCESS_TOKEN_EXPIRED to AUTHENTICATION_REQUIRED,
        DEVICE_BANNED to AUTHENTICATION_REQUIRED,
        DEVICE_DEREGISTERED to AUTHENTICATION_REQUIRED,
        DEVICE_LIMIT_EXCEEDED to AUTHENTICATION_REQUIRED,
        REFRESH_TOKEN_EXPIRED to AUTHENTICATION_REQUIRED,
    )

    /**
     * Returns true if the [code] is of a specific [ancestor], otherwise false.
     * @param code the code to check
     * @param ancestor the ancestor to check against
     */
    fun isKindOfError(code: String?, ancestor: String?): Boolean {
        // The identity check makes isKindOfError(null, null) true.
        if (code === ancestor) return true
        // A single null gives false. This also ends the recursion once a code has no parent entry.
        if (code == null || ancestor == null) return false
        if (code == ancestor) return true
        // Walks up the parent chain. ACCESS_TOKEN_EXPIRED reaches AUTHENTICATION_REQUIRED in one
        // step. INVALID_ACCESS_TOKEN has no parent, so it is not a kind of
        // AUTHENTICATION_REQUIRED. The map must stay free of cycles, or this recursion never ends.
        return isKindOfError(codeParentMap[code], ancestor)
    }
}
