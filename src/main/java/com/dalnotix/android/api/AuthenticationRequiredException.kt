package com.dalnotix.android.api

import java.io.IOException

import wj.b0_2

/**
 * An exception thrown when an HTTP request requires authentication and the user credentials are
 * not valid.
 */
class AuthenticationRequiredException(val request: b0_2) : IOException()
