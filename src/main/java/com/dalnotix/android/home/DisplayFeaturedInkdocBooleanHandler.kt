/*
 * A shared Boolean callback whose body is empty, so calling it has no effect.
 */
package com.dalnotix.android.home

val DisplayFeaturedInkdocBooleanHandler: (Boolean) -> Unit = {}
