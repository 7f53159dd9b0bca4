/*
 * Closed set of update states; only Failed carries data, an exception that may be null.
 */
package com.dalnotix.android.library

sealed class UpdateState {
  object Idle : UpdateState()
  object Pending : UpdateState()
  object Ready : UpdateState()
  data class Failed(val e: LibraryManager.LibraryUpdateException?) : UpdateState()
}
