/*
 * Groups notations into one list row per calendar day. refresh() turns each notation's
 * displayDate, which is in seconds, into a yyyyMMdd day key and adds each key to items once.
 * getView() parses a row's key back into a Date, collects the notations on that day, and hands
 * them to bindDayEntries(), which fills the row with a date header and one view per note. All
 * three go through the shared dayFormat, so keys built in refresh() and keys parsed in getView()
 * must use the same pattern.
 */
package com.dalnotix.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.view.NotebookEntryView;
import com.dalnotix.s9object.Notation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import toc.ChapterData;

/**
 * An adapter that displays notebook entries grouped by day.
 */
public class DayGroupAdapter extends NotebookAdapter
{
    private static final String logTag = "p6";

    // The formatter used to group dates into days.
    static final DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public DayGroupAdapter(NotebookAdapter adapter) {
        super(adapter);
    }

    /**
     * Compares only the yyyyMMdd strings, so 23:59 on one day and 00:01 on the next do not match,
     * while any two times on the same local date do.
     */
    private boolean isSameDay(Date date1, Date date2) {
        return dayFormat.format(date1).equals(dayFormat.format(date2));
    }

    /**
     * Slot 0 holds the date header and slots 1..n hold the notes in list order; getEntryView(ndx,
     * eh) supplies the view for each slot. After binding, views from ndx up to the old count are
     * removed and eh.views is cut to ndx. A recycled row that held 5 views and is now bound to 2
     * notes keeps 3 views and drops 2.
     */
    private void bindDayEntries(EntryHolder eh, List entries, Date date) {
        int ndx = 0;

        NotebookEntryView v = getEntryView(ndx++, eh);
        v.bindDateHeader(date, scale);

        // Cleared so that when entries is empty the header's divider stays visible.
        v = null;

        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            Notation ne = (Notation)iterator.next();

            // Expects the notation's exhibitId in exhibitInfo and that exhibit's chapterId in
            // groupMap; each note is labeled with the chapter title and the exhibit title.
            ChapterData.ChapterItem bi = (ChapterData.ChapterItem)exhibitInfo.get(ne.exhibitId);
            ChapterData.ChapterInfo3 ci2 = (ChapterData.ChapterInfo3)groupMap.get(bi.chapterId);

            v = getEntryView(ndx++, eh);
            v.bindNote(ne, ci2.title, bi.title, scale);
        }

        // Hides the divider under the last note so the row ends without a trailing separator.
        if (v != null) {
            v.hideDivider();
        }

        int size = eh.views.size();
        for (int i = ndx; i < size; ++i) {
            eh.container.removeView((View)eh.views.get(i));
        }

        eh.views = eh.views.subList(0, ndx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String ds = getItem(position);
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

        // The date appears in the header entry view, so the container's own title is blanked and
        // hidden, including on recycled rows.
        eh.titleView.setText("");
        eh.titleView.setVisibility(View.GONE);

        List<Notation> entries = new ArrayList<Notation>();

        try {
            Date d = dayFormat.parse(ds);

            SortedSet orderedNotations = new TreeSet(sortedNotations);

            for (Iterator iterator = orderedNotations.iterator(); iterator.hasNext();) {
                Notation ne = (Notation)iterator.next();
                // displayDate is in seconds; multiplying by 1000 gives the milliseconds Date
                // expects.
                if (isSameDay(new Date((long)(ne.displayDate * 1000)), d)) {
                    entries.add(ne);
                }
            }

            bindDayEntries(eh, entries, dayFormat.parse(ds));

        }
        catch (ParseException pe) {
            // When the key cannot be parsed, nothing is bound and the container keeps its current
            // views.
            LogUtils.logDebug(logTag, "ParseException occurred when parsing " + ds + " for a date.");
        }

        setItemClickListeners(position, parent, eh);
        return convertView;
    }

    @Override
    protected Comparator createComparator() {
        // Passes o2 before o1, so larger displayDate values sort first: 200.0 comes before 100.0.
        return new Comparator() {
            // An ad hoc comparator that compares notation entries by date.
            public int compare(Object o1, Object o2)
            {
                return Double.compare(((Notation)o2).displayDate, ((Notation)o1).displayDate);
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void refresh() {
        items.clear();

        List units = new ArrayList();
        SortedSet orderedNotations = new TreeSet(sortedNotations);

        for (Iterator iterator = orderedNotations.iterator(); iterator.hasNext();) {
            Notation ne = (Notation)iterator.next();
            units.add(ne.displayDate);
        }

        // Records the days already seen; add() returns false for a repeat, so items keeps the
        // first-seen order with no duplicates. Dates on 3 Mar, 3 Mar and 2 Mar give two keys, 3
        // Mar then 2 Mar.
        Set s = new HashSet();

        for (Iterator iterator1 = units.iterator(); iterator1.hasNext();) {
            double d = ((Double)iterator1.next()).doubleValue();
            // Getting the string representing a day to be rendered as a section header.
            String day = dayFormat.format(Long.valueOf((long)(d * 1000)));

            if (s.add(day)) {
                items.add(day);
            }
        }
    }
}
