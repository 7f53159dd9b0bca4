/*
 * Builds the LiveView exhibit URL and the matching session cookie for a learning host; both put
 * the organization slug in the host's first label.
 */
package com.dalnotix.android.axis.learning

import android.net.Uri
import com.dalnotix.android.axis.learning.viewmodel.LiveViewParameter
import java.net.URI

/**
 * Generate a InkDoc LiveView Exhibit Url
 */
@Suppress("NestedBlockDepth")
fun getInkdocExhibitUrl(
  readUri: URI?,
  slug: String,
  bundleHistoryId: String?,
  selectedExhibit: String
): String {
  val uriBuilder = Uri.Builder()
    .scheme(readUri?.scheme)
    .authority("$slug.${readUri?.authority}")
    .appendPath("a")
    .appendPath("b")
    .appendPath(bundleHistoryId)
    .appendPath("p")
    .appendPath(selectedExhibit)
  // These three query flags are fixed and do not depend on any argument.
  uriBuilder.appendQueryParameter(LiveViewParameter.PAGE_PEEK_ENABLED.parameterName, "false")
    .appendQueryParameter(LiveViewParameter.NAVIGATION_ENABLED.parameterName, "false")
    .appendQueryParameter(LiveViewParameter.BACK_TO_LIBRARY_DISABLED.parameterName, "true")

  return uriBuilder.build().toString()
}

/**
 * Generate the inkdoc session cookie for the given url.
 */
fun inkdocCookieForUrl(url: String, accessToken: String?): String {
  // A URL without a host gives a null host here, and the split call then throws.
  val host = URI.create(url).host
  val hostParts = host.split(".")
  val organizationSlug = hostParts.first()
  val deployment = when {
    // Example: acme.app-testing.learning.example splits into four labels, and the third from last,
    // app-testing, contains -testing, so the deployment is testing. A host with fewer than three
    // labels is stable.
    hostParts.size >= 3 && hostParts[hostParts.size - 3].contains("-testing") -> "testing"
    else -> "stable"
  }
  return "accesstoken-$organizationSlug-" +
    "$deployment=$accessToken; Secure; HttpOnly; Path=/; SameSite=None; Domain=.learning.example"
}
