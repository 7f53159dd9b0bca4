package app.liveview

/** The Live View search mode: keyword search, the glossary list, or one glossary term. */
enum class LiveSearchType {
    SEARCH,
    GLOSSARY,
    GLOSSARY_ITEM
}
