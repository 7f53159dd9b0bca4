/*
 * Holds one question-and-answer entry identified by an integer id.
 */
package com.dalnotix.android.ask.api

data class FAQ(
        val id: Int,
        val question: String,
        val answer: String)
