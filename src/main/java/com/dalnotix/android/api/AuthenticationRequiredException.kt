package com.dalnotix.android.api

import java.io.IOException

import okhttp3.Request

/**
 * An exception thrown when an HTTP request requires authentication and the user credentials are
 * not valid.
 */
class AuthenticationRequiredException(val request: Request) : IOException()
