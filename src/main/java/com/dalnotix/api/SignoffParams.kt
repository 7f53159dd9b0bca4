package com.dalnotix.api

import com.google.gson.annotations.SerializedName as c_2

/**
 * Either name may be null; nothing here requires one to be set.
 */
data class SignoffParams(@c_2("signOffTrainerName")
                         val signOffTrainerName: String?,
                         @c_2("signOffTrainerUsername")
                         val signOffTrainerUsername: String?)
