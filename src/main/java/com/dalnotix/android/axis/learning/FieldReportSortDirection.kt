package com.dalnotix.android.axis.learning

/**
 * It represents the direction of sorting
 * @property [type]represents type of sorting.
 */
enum class FieldReportSortDirection(val type: String) {
    /**
     * Option strings store these values, so changing them changes the sort direction that gets
     * sent.
     */
    AscendingOrder("asc"),
    DescendingOrder("desc")
}
