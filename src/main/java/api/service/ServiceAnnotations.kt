package api.service

/** The Kotlin services' name for [ReauthRequiredAnnotation]. */
typealias ReauthRequired = ReauthRequiredAnnotation

/** The Kotlin services' name for [FlagAnnotation]. */
typealias WithFlags = FlagAnnotation

/** Marks an API call that is tried again after a network failure. */
@Retention(AnnotationRetention.RUNTIME)
annotation class Retry
