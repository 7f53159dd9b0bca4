package com.dalnotix.android.axis

/**
 * Holds a site response status with an optional string resource id.
 */
data class SiteResponseState private constructor(
  val status: SiteResponseStatus,
  val stringId: Int? = null
) {
  /**
   * The constructor is private, so states come only from LOADED, LOADING or error(), and only
   * errors carry a stringId.
   */
  companion object {
    val LOADED = SiteResponseState(SiteResponseStatus.SUCCESS)
    val LOADING = SiteResponseState(SiteResponseStatus.RUNNING)

    fun error(stringId: Int): SiteResponseState {
      return SiteResponseState(SiteResponseStatus.ERROR, stringId)
    }
  }
}
