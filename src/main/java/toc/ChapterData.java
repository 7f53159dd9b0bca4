/*
 * Flattens the exhibits of a title's table of contents into one cached list in reading order and
 * answers lookups by exhibit id, by position and by chapter id. The first call that needs items
 * walks units, then chapters, then exhibits depth-first. It gives each exhibit its list index as
 * itemId and indexes it by id, and next and previous navigation rely on that index matching the
 * list position. Units, chapters and exhibits wrap graph nodes and read their fields through the
 * static helpers, which pass null through for absent nodes.
 */
package toc;

import android.content.Context;

import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.s9ml.Outline;
import com.dalnotix.android.s9ml.OutlineItem;

import graph.ArrayWriter;
import graph.GraphDatabase;
import graph.GraphNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The table of contents of an opened title, read from the "toc" node that ContentBundle's ingest
 * writes into the title's graph: toc/metadata/language and toc/spine/units[]/chapters[]/exhibits[]
 * (exhibits nest). Exhibits are numbered in reading order.
 */
public class ChapterData {

    private final GraphDatabase db;
    /**
     * Stays null until items() first runs and is never rebuilt afterwards, so later changes to the
     * graph do not show up here.
     */
    private List<ChapterItem> items;
    /**
     * Filled by addExhibits alongside items. If two exhibits share an id, this map keeps only the
     * later one, while both stay in items.
     */
    private final Map<String, ChapterItem> exhibitsById = new LinkedHashMap<>();

    public ChapterData(GraphDatabase db) {
        this.db = db;
    }

    static String text(GraphNode node, String key) {
        return node == null ? null : (String) node.getByKeyName(key, String.class);
    }

    static GraphNode child(GraphNode node, String key) {
        return node == null ? null : (GraphNode) node.getByKeyName(key, GraphNode.class);
    }

    static ArrayWriter array(GraphNode node, String key) {
        GraphNode arrayNode = child(node, key);
        return arrayNode == null ? null : new ArrayWriter(arrayNode);
    }

    /**
     * Re-reads the toc node from the root on each call; a title without one raises
     * ContentException.
     */
    private GraphNode toc() throws ContentException {
        GraphNode toc = child(db.getRootObject(), "toc");
        if (toc == null) {
            throw new ContentException("The title has no table of contents");
        }
        return toc;
    }

    public Locale getLocale() throws ContentException {
        String language = text(child(toc(), "metadata"), "language");
        // An absent or empty language falls back to Locale.US; otherwise the tag is parsed, so
        // "fr-CA" gives French (Canada).
        return language == null || language.isEmpty() ? Locale.US : Locale.forLanguageTag(language);
    }

    public ArrayWriter getUnits() throws ContentException {
        ArrayWriter units = array(child(toc(), "spine"), "units");
        if (units == null) {
            throw new ContentException("The table of contents has no units");
        }
        return units;
    }

    /** All exhibits in reading order. */
    private synchronized List<ChapterItem> items() {
        // Because the method is synchronized, a caller that arrives during the first build waits
        // and then sees the finished list.
        if (items == null) {
            items = new ArrayList<>();
            // A missing toc or units array leaves the list empty instead of failing. The empty
            // list is cached too, so size is 0 and the first and last items are null.
            try {
                ArrayWriter units = getUnits();
                for (int u = 0; u < units.size(); u++) {
                    UnitInfo unit = new UnitInfo((GraphNode) units.getElement(u, GraphNode.class));
                    ArrayWriter chapters = unit.getChapters();
                    // The null check in the loop condition skips a unit that has no chapters
                    // array.
                    for (int c = 0; chapters != null && c < chapters.size(); c++) {
                        // Each chapter object is created once here and shared by all of its
                        // exhibits.
                        ChapterInfo3 chapter = new ChapterInfo3((GraphNode) chapters.getElement(c, GraphNode.class), unit.id);
                        addExhibits(chapter, array(chapter.node, "exhibits"));
                    }
                }
            } catch (ContentException e) {
                // no TOC: no items
            }
        }
        return items;
    }

    private void addExhibits(ChapterInfo3 chapter, ArrayWriter exhibits) {
        // Depth-first: an exhibit is added before its nested exhibits. A chapter holding A (which
        // holds A1) and then B gives itemIds n, n+1 and n+2 to A, A1 and B.
        for (int e = 0; exhibits != null && e < exhibits.size(); e++) {
            GraphNode node = (GraphNode) exhibits.getElement(e, GraphNode.class);
            // items.size() read before the add is the new item's index, which keeps itemId equal
            // to its position in items.
            ChapterItem item = new ChapterItem(node, chapter, items.size());
            items.add(item);
            exhibitsById.put(item.exhibitId, item);
            addExhibits(chapter, array(node, "exhibits"));
        }
    }

    public int size() {
        return items().size();
    }

    /**
     * Calls items() only to make sure exhibitsById is filled; an unknown id returns null.
     */
    public ChapterItem getItemById(String exhibitId) {
        items();
        return exhibitsById.get(exhibitId);
    }

    public ChapterItem findItemById(String exhibitId) {
        return getItemById(exhibitId);
    }

    public ChapterItem findExhibit(String exhibitId) throws ContentException {
        ChapterItem item = getItemById(exhibitId);
        if (item == null) {
            throw new ContentException("Exhibit not found: " + exhibitId);
        }
        return item;
    }

    public ChapterItem getFirstItem() {
        List<ChapterItem> all = items();
        return all.isEmpty() ? null : all.get(0);
    }

    public ChapterItem getFirstExhibit() {
        return getFirstItem();
    }

    public ChapterItem getLastItem() {
        List<ChapterItem> all = items();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The first exhibit of the chapter, or null. */
    public ChapterItem getFirstItem(ChapterInfo chapter) {
        // chapter.getItems scans every exhibit on each call, so this takes time linear in the size
        // of the TOC.
        List<ChapterItem> chapterItems = chapter.getItems();
        return chapterItems.isEmpty() ? null : chapterItems.get(0);
    }

    /** The last exhibit of the chapter, or null. */
    public ChapterItem getLastItem(ChapterInfo chapter) {
        List<ChapterItem> chapterItems = chapter.getItems();
        return chapterItems.isEmpty() ? null : chapterItems.get(chapterItems.size() - 1);
    }

    public ChapterItem getNextItem(ChapterItem item) {
        List<ChapterItem> all = items();
        // Relies on itemId being the list index. For itemId 4 in a list of 5 items, 4 + 1 >= 5, so
        // the last item has no next one.
        return item == null || item.itemId + 1 >= all.size() ? null : all.get(item.itemId + 1);
    }

    public ChapterItem getPreviousItem(ChapterItem item) {
        return item == null || item.itemId <= 0 ? null : items().get(item.itemId - 1);
    }

    /**
     * -1 marks an exhibit id that is absent from the TOC.
     */
    private int itemIdOf(String exhibitId) {
        ChapterItem item = getItemById(exhibitId);
        return item == null ? -1 : item.itemId;
    }

    /** The chapter with this id, or null. */
    public ChapterInfo3 findChapter(String chapterId) {
        // Chapters are found only through their exhibits, so a chapter with no exhibits is never
        // found. The first match in reading order is returned.
        for (ChapterItem item : items()) {
            if (item.chapter.id.equals(chapterId)) {
                return item.chapter;
            }
        }
        return null;
    }

    public ChapterInfo3 chapterOf(String chapterId) {
        return findChapter(chapterId);
    }

    public ChapterInfo3 getChapterInfo(String chapterId) {
        return findChapter(chapterId);
    }

    /** A unit of the spine. */
    public class UnitInfo {
        final GraphNode node;
        public final String id;
        public final String title;
        public final String number;
        public final String prefix;

        public UnitInfo(GraphNode node) {
            this.node = node;
            id = text(node, "id");
            title = text(node, "title");
            number = text(node, "enumeration");
            prefix = text(node, "designation");
        }

        public ArrayWriter getChapters() {
            return array(node, "chapters");
        }
    }

    /** A chapter. */
    public class ChapterInfo {
        final GraphNode node;
        public final String id;
        public final String chapterId;

        public ChapterInfo(GraphNode node) {
            this.node = node;
            id = text(node, "id");
            chapterId = id;
        }

        public List<ChapterItem> getItems() {
            List<ChapterItem> result = new ArrayList<>();
            // Matches items by chapter id rather than by object, so a ChapterInfo built separately
            // from the same node still finds its exhibits. The list is rebuilt on every call.
            for (ChapterItem item : items()) {
                if (item.chapterId.equals(id)) {
                    result.add(item);
                }
            }
            return result;
        }
    }

    /** A chapter with its unit, its designation, number and title, and its first exhibit. */
    public class ChapterInfo3 extends ChapterInfo {
        public final String unitId;
        public final String label;
        public final String number;
        public final String title;
        public final String thumbnailPath;
        public final String exhibitId;

        public ChapterInfo3(GraphNode node, String unitId) {
            super(node);
            this.unitId = unitId;
            label = text(node, "designation");
            number = text(node, "enumeration");
            title = text(node, "title");
            thumbnailPath = text(node, "thumbnailpath");
            ArrayWriter exhibits = array(node, "exhibits");
            // The id of the first top-level exhibit, not of a nested one; null when the chapter
            // has no exhibits.
            exhibitId = exhibits == null || exhibits.size() == 0 ? null
                    : text((GraphNode) exhibits.getElement(0, GraphNode.class), "id");
        }

        /** The chapter's top-level exhibit nodes. */
        public ArrayWriter getNodes() {
            return array(node, "exhibits");
        }

        /** The outline file of the chapter, relative to the chapter folder. */
        public String getOutlinePath() {
            return text(child(node, "outline"), "path");
        }
    }

    /** An exhibit of the TOC, where the reader can go. */
    public class ChapterItem implements OutlineItem {
        public final ChapterInfo3 chapter;
        public final String exhibitId;
        public final String id;
        public final String chapterId;
        public final int itemId;
        public final String label;
        public final String number;
        public final String title;
        public final String chapterLabel;
        public final String chapterNumber;
        /**
         * The only mutable field. No code in this class sets it, so getSectionId returns null
         * until a caller assigns it.
         */
        public String sectionId;

        ChapterItem(GraphNode node, ChapterInfo3 chapter, int itemId) {
            this.chapter = chapter;
            this.itemId = itemId;
            exhibitId = text(node, "id");
            id = exhibitId;
            chapterId = chapter.id;
            label = text(node, "designation");
            number = text(node, "enumeration");
            title = text(node, "title");
            chapterLabel = chapter.label;
            chapterNumber = chapter.number;
        }

        /** The exhibit with this node in the given chapter, numbered as in reading order. */
        public ChapterItem(GraphNode node, String chapterId) {
            // Looks up the chapter and the reading-order index through items(), and does not add
            // the new item to items or exhibitsById. An exhibit id missing from the TOC gives
            // itemId -1. The chapter id must be one that findChapter knows, because the delegated
            // constructor reads chapter.id.
            this(node, findChapter(chapterId), itemIdOf(text(node, "id")));
        }

        public String getTitle(Context context) {
            return title;
        }

        public String getExhibitId() {
            return exhibitId;
        }

        public int getItemId() {
            return itemId;
        }

        @Override
        public int getType() {
            return Outline.EXHIBIT_TYPE;
        }

        @Override
        public String getSectionId() {
            return sectionId;
        }
    }

    /** An exhibit node of a chapter, named by its id. */
    public class ExhibitRef {
        public final String exhibitId;
        public final String chapterId;

        /**
         * Holds only ids and is never registered in items or exhibitsById.
         */
        public ExhibitRef(GraphNode node, String chapterId) {
            this.exhibitId = text(node, "id");
            this.chapterId = chapterId;
        }
    }
}
