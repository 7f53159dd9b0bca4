/*
 * Pairs a yes or no choice with its capitalised string value.
 */
package com.dalnotix.android.forms.api

enum class OptionStatus(val type:String) {
    YES("Yes"), NO("No")
}
