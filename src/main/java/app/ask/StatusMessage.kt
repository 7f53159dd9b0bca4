/*
 * Carries optional data with an optional message, and the private constructor limits it to the two
 * nested kinds.
 */
package app.ask

sealed class StatusMessage private constructor(val data: Any? = null, val message: String? = null) {
  class WithMessage(message: String, extra: Any? = null) : StatusMessage(extra, message)
  class DataOnly(extra: Any?) : StatusMessage(extra)
}
