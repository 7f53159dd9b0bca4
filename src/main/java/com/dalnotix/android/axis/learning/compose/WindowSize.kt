/*
 * Three window width classes, declared from narrowest (Compact) to widest (Expanded).
 */
package com.dalnotix.android.axis.learning.compose

enum class WindowSize {
  Compact,
  Medium,
  Expanded
}
