package com.dalnotix.android.axis.notices.ui

/**
 * These are private to this file, so no other file can reference these strings.
 */
private const val READ = "Read"

private const val NEW = "New"

private const val URGENT = "Urgent"

private const val EMPTY_STRING = ""
