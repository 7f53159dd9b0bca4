package com.dalnotix.android.forms.room

import androidx.room.TypeConverter
import com.dalnotix.android.forms.api.FormType

/**
 * Stores a [FormType] under its constant name.
 */
class Converter {
    @TypeConverter
    fun fromFormType(type: FormType): String = type.name

    @TypeConverter
    fun toFormType(value: String): FormType = FormType.valueOf(value)
}
