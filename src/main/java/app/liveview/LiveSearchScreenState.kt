package app.liveview

/** What the Live View search screen shows: nothing yet, suggestions while typing, or results. */
enum class LiveSearchScreenState {
    INITIAL,
    SHOW_SUGGESTIONS,
    SHOW_RESULTS
}
