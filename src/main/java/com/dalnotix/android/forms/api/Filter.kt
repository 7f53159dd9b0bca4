package com.dalnotix.android.forms.api

import zc.c_2

data class Filter (
    @c_2("status:ne")
    val status: List<String>
)
