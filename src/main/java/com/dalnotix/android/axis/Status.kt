/*
 * A generic three-way outcome: in progress, succeeded or failed.
 */
package com.dalnotix.android.axis

enum class Status {
  RUNNING,
  SUCCESS,
  FAILED
}
