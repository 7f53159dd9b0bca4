package com.dalnotix.android.forms.api

import androidx.annotation.Keep

import zc.c_2

/**
 * Kept from shrinking so member names survive for reflection.
 */
@Keep
data class ActionProperty(
    val automationID: String,
    @c_2("aa__emailID")
    val emailId: String,
    val type: String
)
