/*
 * Holds a sign-off trainer's name and username, both nullable, with Gson keys matching the
 * property names.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class SignoffParams(@SerializedName("signOffTrainerName")
                         val signOffTrainerName: String?,
                         @SerializedName("signOffTrainerUsername")
                         val signOffTrainerUsername: String?)
