/*
 * Gson-mapped container for a list of units, defaulting to an empty list.
 */
package com.dalnotix.live

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

data class Spine(
    @SerializedName("units") val units: ArrayList<Units> = arrayListOf())
