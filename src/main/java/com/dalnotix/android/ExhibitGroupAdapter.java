/*
 * Groups notations into one row per chapter; each row lists exhibit headers, and each header is
 * followed by that exhibit's notes. refresh() sorts the chapter entries of groupMap and fills
 * items with titles and sectionKeys with ids at matching indices. getView() uses the key at its
 * position to pick the notations whose exhibit belongs to that chapter, and bindEntries() lays
 * them out exhibit by exhibit. createComparator() sets the note order: by exhibit position, then
 * by anchor node and start index, then by chapterContents order, then by displayDate. refresh()
 * must run before getView(), because sectionKeys is assigned only there.
 */
package com.dalnotix.android;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.view.NotebookEntryView;
import com.dalnotix.s9object.Notation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import toc.ChapterData;

/**
 * Displays chapter groups, each listing its exhibit headers followed by the highlights and notes
 * that have been created from them.
 */
public class ExhibitGroupAdapter extends NotebookAdapter {

    // A list of chapter keys derived from the groupMap elements.
    // items contains the corresponding names.
    // sectionKeys and items have the same length.
    private List sectionKeys;

    public ExhibitGroupAdapter(Context context, List notations, ChapterData bd) {
        super(context, notations, bd);
    }

    /**
     * Find the order index of the indicated notation.
     */
    private Integer findOrder(String exhibitId, Notation n) {
        // Maps the exhibit to its chapter, then looks up the notation's startNodeId in that
        // chapter's node-to-order map. Returns null when the chapter has no map or the node is not
        // in it.
        ChapterData.ChapterItem bi = (ChapterData.ChapterItem)exhibitInfo.get(exhibitId);
        Map m = (Map)chapterContents.get(bi.chapterId);

        Integer result = null;

        if (m != null) {
            result = (Integer)m.get(n.startNodeId);
        }

        return result;
    }

    private List distinctExhibits(List orderedNotations) {
        // A HashSet drops repeated exhibits, so the returned list has no set order and the caller
        // must sort it.
        Set rslt = new HashSet();
        for (Object o : orderedNotations) {
            Notation n = (Notation)o;
            rslt.add((ChapterData.ChapterItem)exhibitInfo.get(n.exhibitId));
        }

        return new ArrayList(rslt);
    }

    private void bindEntries(EntryHolder eh, List entries) {
        List exhibits = distinctExhibits(entries);
        // Exhibits that have a sectionPositions entry come first, in ascending position; exhibits
        // without one follow, ordered by id string. Positions 4 and 1 give the order 1, 4, and an
        // exhibit with no position comes after both.
        Collections.sort(exhibits, new Comparator() {
            public int compare(Object o1, Object o2) {
                ChapterData.ChapterItem bi1 = (ChapterData.ChapterItem)o1;
                ChapterData.ChapterItem bi2 = (ChapterData.ChapterItem)o2;

                Integer i1 = (Integer)sectionPositions.get(bi1.id);
                Integer i2 = (Integer)sectionPositions.get(bi2.id);

                if (i1 != null && i2 != null) {
                    return i1.intValue() - i2.intValue();
                }

                if (i1 != null) {
                    return -1;
                }

                if (i2 != null) {
                    return 1;
                }

                return bi1.id.compareTo(bi2.id);
            }
        });

        int ndx = 0;
        // Reused across exhibits, so after each inner loop it refers to that exhibit's last view:
        // its last note, or its header when it has no notes.
        NotebookEntryView v = null;

        for (Iterator iterator = exhibits.iterator(); iterator.hasNext(); )
        {
            ChapterData.ChapterItem exhibit = (ChapterData.ChapterItem)iterator.next();

            v = getEntryView(ndx++, eh);
            v.bindHeader(exhibit.title, scale);

            // Scans the whole entry list for each exhibit and keeps the entries' existing order,
            // which comes from the comparator.
            for (int i = 0; i < entries.size(); ++i) {
                Notation n = (Notation)entries.get(i);
                if (!exhibit.id.equals(n.exhibitId))
                    continue;

                v = getEntryView(ndx++, eh);
                v.bindNoteEntry(n, scale);
            }

            // Hides the divider under the exhibit's last view, so each exhibit block ends without
            // a separator.
            v.hideDivider();
        }

        // Removes views left over from a recycled row that showed more rows than this chapter
        // needs, so stale notes do not remain on screen.
        int size = eh.views.size();
        for (int i = ndx; i < size; ++i) {
            eh.container.removeView((View)eh.views.get(i));
        }

        eh.views = eh.views.subList(0, ndx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // items and sectionKeys share indices, so this title and the key read below describe the
        // same chapter.
        String chapterName = getItem(position);
        EntryHolder eh;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notebook_container, parent, false);

            eh = new EntryHolder();
            eh.container = (LinearLayout)convertView.findViewById(R.id.notebook_container_layout);
            eh.titleView = (TextView)convertView.findViewById(R.id.notebook_header);
            convertView.setTag(eh);
        }
        else {
            eh = (EntryHolder)convertView.getTag();
        }

        // Visibility, typeface and size are set on every bind, because a recycled row may carry
        // other settings. Size unit 0 is TypedValue.COMPLEX_UNIT_PX, so textSize * scale is taken
        // as pixels.
        eh.titleView.setVisibility(View.VISIBLE);
        // An empty or null title shows blank text; any other title is rendered as HTML.
        if (TextUtils.isEmpty(chapterName))
            eh.titleView.setText("");
        else
            eh.titleView.setText(Html.fromHtml(chapterName));
        eh.titleView.setTypeface(null, Typeface.BOLD);
        eh.titleView.setTextSize(0, (float) (textSize * scale));

        List<Notation> entries = new ArrayList<Notation>();
        String chapterKey = (String)sectionKeys.get(position);

        SortedSet orderedNotations = new TreeSet(sortedNotations);

        for (Object obj : orderedNotations) {
            Notation ne = (Notation)obj;

            ChapterData.ChapterItem bi = (ChapterData.ChapterItem)exhibitInfo.get(ne.exhibitId);
            // Keeps only notations whose exhibit belongs to this row's chapter, in the order given
            // by orderedNotations.
            if (bi.chapterId.equals(chapterKey)) {
                entries.add(ne);
            }
        }

        bindEntries(eh, entries);
        setItemClickListeners(position, parent, eh);
        return convertView;
    }

    @Override
    protected Comparator createComparator() {
        return new Comparator() {
            // An ad hoc comparator that separates notations by exhibit, and then compares them
            // by the order provided from findOrder(). If the order for two notations could not
            // be found, they are compared by their displayDate instead.
            public int compare(Object o1, Object o2)
            {
                Notation ne1 = (Notation)o1;
                Notation ne2 = (Notation)o2;

                Integer ch1 = (Integer)sectionPositions.get(ne1.exhibitId);
                Integer ch2 = (Integer)sectionPositions.get(ne2.exhibitId);

                // When both exhibits have positions, the lower position comes first, and equal
                // positions fall through. When only ne1's exhibit has a position, ne1 sorts after
                // ne2, and when only ne2's has one, ne1 sorts before it.
                if (ch1 != null && ch2 != null) {
                    int diff = ch1 - ch2;
                    if (diff != 0)
                        return diff;
                }
                else if (ch1 != null) {
                    return 1;
                }
                else if (ch2 != null) {
                    return -1;
                }

                // Within one exhibit, notes on the same node are ordered by startIndex, so 12
                // comes before 40. If ne1 has no startNodeId it is placed first; otherwise a null
                // on ne2 places ne2 first. Different nodes, or different exhibits, fall through to
                // findOrder.
                if (ne1.exhibitId.equals(ne2.exhibitId)) {
                    if (ne1.startNodeId != null && ne2.startNodeId != null) {
                        if (ne1.startNodeId.equals(ne2.startNodeId)) {
                            return ne1.startIndex - ne2.startIndex;
                        }
                    }
                    else if (ne1.startNodeId == null) {
                        return -1;
                    }
                    else if (ne2.startNodeId == null) {
                        return 1;
                    }
                }

                Integer i1 = findOrder(ne1.exhibitId, ne1);
                Integer i2 = findOrder(ne2.exhibitId, ne2);

                // Uses chapter content order only when both notes have one; otherwise the earlier
                // displayDate comes first.
                if (i1 != null && i2 != null) {
                    return i1.intValue() - i2.intValue();
                }

                return Double.compare(ne1.displayDate, ne2.displayDate);
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void refresh() {
        // Rebuilds items and sectionKeys together, so index i in each refers to the same chapter.
        items.clear();

        sectionKeys = new ArrayList();
        List keys = new ArrayList(groupMap.values());
        // Chapters with a chapterPositions entry are in ascending order. A chapter without one
        // sorts before a chapter that has one, and two unpositioned chapters compare equal.
        // Collections.sort is stable, so equal chapters keep their order from groupMap.values().
        Collections.sort(keys, new Comparator() {
            public int compare(Object o1, Object o2) {
                ChapterData.ChapterInfo3 ci1 = (ChapterData.ChapterInfo3)o1;
                ChapterData.ChapterInfo3 ci2 = (ChapterData.ChapterInfo3)o2;

                Integer i1 = (Integer)chapterPositions.get(ci1.id);
                Integer i2 = (Integer)chapterPositions.get(ci2.id);

                if (i1 != null && i2 != null) {
                    return i1.intValue() - i2.intValue();
                }

                if (i1 != null) {
                    return 1;
                }

                if (i2 != null) {
                    return -1;
                }

                return 0;
            }
        });

        for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
            ChapterData.ChapterInfo3 ci2 = (ChapterData.ChapterInfo3)iterator.next();
            items.add(ci2.title);
            sectionKeys.add(ci2.id);
        }
    }

    public ExhibitGroupAdapter(NotebookAdapter adapter) {
        super(adapter);
    }
}
