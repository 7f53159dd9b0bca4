package com.dalnotix.axis

import com.dalnotix.s9object.AccessToken

/** The result of a single sign-on: the new access token and its refresh token. */
class SSO {
    lateinit var accessToken: AccessToken
    var refreshToken: String? = null
}
