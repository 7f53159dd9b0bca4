package com.dalnotix.android.axis

/**
 * Load state of a request: LOADED, LOADING or error(msg). Being a data class, two errors with the
 * same message are equal, which the `== NetworkState.error(it.msg)` checks rely on.
 */
data class NetworkState private constructor(
  val status: Status,
  val msg: String? = null
) {
  companion object {
    val LOADED = NetworkState(Status.SUCCESS)
    val LOADING = NetworkState(Status.RUNNING)

    fun error(msg: String?): NetworkState {
      return NetworkState(Status.FAILED, msg)
    }
  }
}
