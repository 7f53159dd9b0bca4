package com.dalnotix.api

import com.google.gson.annotations.SerializedName as c_2

/**
 * Class that defines the launch link and registration id.
 */
data class ScormCourseLaunchLink constructor(@c_2("registrationId")val registrationId: String?,
                                             @c_2("launchLink")val launchLink: String?,
                                             @c_2("redirectOnExitUrl")val redirectOnExitUrl: String?)
