/*
 * A singleton (String) -> Unit function whose invoke ignores the string and returns.
 */
package com.dalnotix.android.forms.views

internal object FileUploadOptionViewPreviewCallback2 : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
