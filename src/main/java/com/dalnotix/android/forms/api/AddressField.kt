/*
 * Maps each address part to its short string key.
 */
package com.dalnotix.android.forms.api

enum class AddressField(val type: String) {
    STREET("st1"),
    STREET2("st2"),
    CITY("city"),
    STATE("state"),
    COUNTRY("country"),
    ZIP("zip");
}
