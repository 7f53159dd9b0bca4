/*
 * Declares a minimum keyboard height ratio constant visible throughout this module.
 */
package com.dalnotix.android.forms

internal const val MIN_KEYBOARD_HEIGHT_RATIO = 0.15
