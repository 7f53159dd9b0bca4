/*
 * Names the three kinds of bottom sheet: sort options, filter options and more options.
 */
package com.dalnotix.android.axis.learning.reporting

enum class BottomSheetType {
    SORT_OPTIONS, FILTER_OPTIONS, MORE_OPTIONS
}
