/*
 * Int callback whose body is empty, so calling it has no effect.
 */
package com.dalnotix.android.home

val LinkInkdocLiveViewIntHandler: (Int) -> Unit = {}
