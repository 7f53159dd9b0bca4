package com.dalnotix.android.forms.utils

/**
 * IDs of questions that require the user to answer with an e-mail address of the required domain
 */

val requiredWholeFoodsEmail = listOf(
    "245", "244", "243", "242",
    "239", "2449", "2450", "2451"
)

internal fun isValidDomain(email: String, id: String): Boolean {
    // Unlisted ids always pass; listed ids need the domain suffix, ignoring case.
    return if (requiredWholeFoodsEmail.contains(id))
        email.endsWith("@retailer.example", true)
    else
        true
}
