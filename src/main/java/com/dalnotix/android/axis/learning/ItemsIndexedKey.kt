/*
 * Maps a row index to a key from the supplied function and that index's reason.
 */
package com.dalnotix.android.axis.learning

class ItemsIndexedKey(
  private val key: (Int, ManagerActionCourseReason) -> Any,
  private val items: List<ManagerActionCourseReason>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(index, items[index])
}
