/*
 * Gives every reason row a null content type; out-of-range indexes throw.
 */
package com.dalnotix.android.axis.learning

class ItemsIndexedType(
  private val items: List<ManagerActionCourseReason>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
