/*
 * Declares one compile-time Int constant, reached from Java as a static field of
 * CourseDetailFragmentKt.
 */
@file:JvmName("CourseDetailFragmentKt")

package com.dalnotix.android.axis.learning.fragments

const val SIGN_OFF_REQUEST_SENT_POP_UP_TABLET_WIDTH = 426
