/*
 * Names the getData action string as a shared constant.
 */
package com.dalnotix.android.forms.api

object SheetRequestAction {
    const val GET_DATA = "getData"
}
