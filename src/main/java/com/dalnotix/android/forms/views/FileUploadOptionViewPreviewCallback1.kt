/*
 * A stateless object usable as a (String) -> Unit callback; its invoke is empty.
 */
package com.dalnotix.android.forms.views

internal object FileUploadOptionViewPreviewCallback1 : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
