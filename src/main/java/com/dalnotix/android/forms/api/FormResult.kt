/*
 * Represents an outcome as either Success holding data or Error holding a message; because Error
 * extends FormResult<Nothing> and T is covariant, it fits any FormResult<T>.
 */
package com.dalnotix.android.forms.api

sealed class FormResult<out T> {
    data class Success<T>(val data: T) : FormResult<T>()
    data class Error(val message: String) : FormResult<Nothing>()
}
