/*
 * The three progress states of a site request, as used by SiteResponseState.
 */
package com.dalnotix.android.axis

enum class SiteResponseStatus {
  RUNNING,
  SUCCESS,
  ERROR
}
