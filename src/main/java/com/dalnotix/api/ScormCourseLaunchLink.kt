package com.dalnotix.api

import com.google.gson.annotations.SerializedName

/**
 * Class that defines the launch link and registration id.
 */
data class ScormCourseLaunchLink constructor(@SerializedName("registrationId")val registrationId: String?,
                                             @SerializedName("launchLink")val launchLink: String?,
                                             @SerializedName("redirectOnExitUrl")val redirectOnExitUrl: String?)
