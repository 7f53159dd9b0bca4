/*
 * String callback whose body is empty, so calling it has no effect.
 */
package com.dalnotix.android.home

val LinkInkdocNoOpUrlHandler: (String) -> Unit = {}
