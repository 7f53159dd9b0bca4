package app.library

/** The bundles with a spoken summary, whether Polly is on, and the base URL of the audio files. */
data class PollySettings(
    val summaries: List<String>,
    val isPollyEnabled: Boolean,
    val baseUrl: String,
)
