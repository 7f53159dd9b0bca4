/*
 * Builds lookup maps from a LiveToc's spine keyed by s9id for units, chapters and exhibits, and
 * maps each exhibit's id to its chapter's id. A missing spine or units list gives an empty map.
 */
package app.liveview

import com.dalnotix.live.Chapters
import com.dalnotix.live.Exhibits
import com.dalnotix.live.LiveToc
import com.dalnotix.live.Units

fun LiveToc.chaptersById(): Map<String, Chapters> {
    return spine?.units
        ?.flatMap { unit -> unit.chapters }
        ?.associateBy { topic -> topic.s9id!! } ?: emptyMap()
}

fun LiveToc.exhibitsById(): Map<String, Exhibits> {
    return spine?.units
        ?.flatMap { unit -> unit.chapters }
        ?.flatMap { topics -> topics.exhibits }
        ?.associateBy { exhibit -> exhibit.s9id!! } ?: emptyMap()
}

fun LiveToc.unitsById(): Map<String, Units> {
    return spine?.units?.associateBy { unit -> unit.s9id!! }
        ?: emptyMap()
}

fun LiveToc.exhibitToChapterIds(): Map<String, String> {
    val chapters = spine?.units
        ?.flatMap { unit -> unit.chapters }
        ?: emptyList()
    val exhibitIdToChapter: MutableMap<String, String> = mutableMapOf()
    chapters.forEach { topic ->
        topic.exhibits
            .forEach { exhibit -> exhibitIdToChapter[exhibit.s9id!!] = topic.s9id!! }
    }

    return exhibitIdToChapter.toMap()
}
