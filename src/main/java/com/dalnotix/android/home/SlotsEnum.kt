/*
 * Names two slot kinds, Image and Metadata, with no data of their own.
 */
package com.dalnotix.android.home

enum class SlotsEnum {
    Image,
    Metadata;
}
