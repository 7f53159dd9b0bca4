/*
 * Holds one term of field, operator and optional value, plus an isError flag.
 */
package com.dalnotix.android.forms.api

data class TermItem(
  val id: String,
  val field: String,
  val operator: String,
  val value: String?,
  val isError: Boolean
)
