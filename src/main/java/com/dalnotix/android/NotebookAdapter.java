/*
 * Abstract list adapter for notebook notations, kept sorted by a subclass-supplied comparator and
 * grouped by the chapter of each notation's exhibit. The main constructor starts ChapterLoadTask,
 * which numbers every chapter and exhibit in the table of contents, indexes chapter contents, adds
 * the initial notations and calls refresh. When that task completes, the list is notified.
 * addNotation, removeNotation and updateNotation keep sortedNotations, exhibitInfo and groupMap in
 * step, while subclasses rebuild items in refresh. The copy constructor shares the lookup maps
 * with its source but re-sorts the notations under its own comparator.
 */
package com.dalnotix.android;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.view.NotebookEntryView;
import com.dalnotix.s9object.Notation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import toc.ChapterData.ChapterInfo3;
import toc.ChapterData.ChapterItem;
import toc.ChapterData.ExhibitRef;
import toc.ChapterData.UnitInfo;

public abstract class NotebookAdapter extends BaseAdapter {
	/**
	 * TreeSet treats notations the comparator calls equal as duplicates, so the comparator decides
	 * what counts as one entry.
	 */
	protected TreeSet sortedNotations;
	/**
	 * Rows built by refresh; getItem casts each row to String, and getCount and getItemId follow
	 * its size and index.
	 */
	protected List items;
	protected LayoutInflater inflater;
	protected toc.ChapterData dataSource;
	protected double scale;
	/**
	 * Chapter id to chapter info, kept only while a notation's exhibit lies in that chapter.
	 */
	protected HashMap groupMap;
	/**
	 * Exhibit id to its ChapterItem; addNotation uses it to skip lookups for exhibits it already
	 * knows.
	 */
	protected HashMap exhibitInfo;
	/**
	 * Chapter id to a running index across all units; for example, units with 3 and 2 chapters
	 * give indices 0 to 4.
	 */
	protected final HashMap chapterPositions;
	/**
	 * Exhibit id to a running index over every exhibit of every chapter, counted separately from
	 * chapters.
	 */
	protected final HashMap sectionPositions;

	/**
	 * Chapter id to node indices from HtmlNodeIndex, holding only chapters that have content.
	 */
	protected Map chapterContents = new HashMap();

	/**
	 * Per-row holder that reuses entry views; views and container children are added in the same
	 * order.
	 */
	protected static class EntryHolder
	{
		public LinearLayout container;
		public TextView titleView;
		public List views;

		public EntryHolder()
		{
			views = new ArrayList();
		}
	}

	/**
	 * A position at or beyond the current size appends exactly one new view, so positions are
	 * expected to be requested consecutively from 0.
	 */
	protected NotebookEntryView getEntryView(int position, EntryHolder holder)
	{
		NotebookEntryView view;
		
		if (position < holder.views.size()) {
			view = (NotebookEntryView) holder.views.get(position);
		}
		else {
			view = (NotebookEntryView) inflater.inflate(R.layout.notebook_entry, holder.container, false);
			holder.views.add(view);
			holder.container.addView(view);
		}
		
		return view;
	}

	/**
	 * All entry views in a row share one listener that reports an item click for this row's
	 * position. The container is cast to ListView on click.
	 */
	protected void setItemClickListeners(int position, final ViewGroup container, EntryHolder holder)
	{
		if (holder.views.size() > 0) {
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					AdapterView parent = (ListView) container;
					parent.performItemClick(v, position, getItemId(position));
				}
			};

			Iterator iter = holder.views.iterator();
			while(iter.hasNext()) {
				NotebookEntryView view = (NotebookEntryView) iter.next();
				view.setOnClickListener(listener);
			}
		}
	}

	static String getTag()
	{
		return TAG;
	}

	private static final String TAG = "v";

	/**
	 * Called from both constructors, before subclass fields are initialized, so it must not depend
	 * on them.
	 */
	protected abstract Comparator createComparator();

	private ChapterLoadTask loadTask;

	/**
	 * Static, so every adapter shares the size set by the most recent main constructor.
	 */
	protected static float textSize;

	public NotebookAdapter(final NotebookAdapter other) {
		inflater = other.inflater;
		dataSource = other.dataSource;
		scale = other.scale;
		sortedNotations = new TreeSet(createComparator());
		groupMap = other.groupMap;
		exhibitInfo = other.exhibitInfo;
		chapterPositions = other.chapterPositions;
		sectionPositions = other.sectionPositions;
		chapterContents = other.chapterContents;
		items = new ArrayList();
		
		// Each notation is re-inserted, so its order follows this adapter's comparator rather than
		// the source's.
		TreeSet notations = new TreeSet(other.sortedNotations);
		Iterator iter = notations.iterator();
		while (iter.hasNext()) {
			Notation notation = (Notation) iter.next();
			sortedNotations.add(notation);
		}
		
		// A copy starts no load task, so it builds its rows immediately.
		refresh();
	}
	
	public void setScale(double s)
	{
		this.scale = s;
	}

	/**
	 * The context must be a NotebookActivity, because ChapterLoadTask casts it.
	 */
	public NotebookAdapter(Context context, List notations, toc.ChapterData dataSource) {
		this.dataSource = dataSource;

		Resources res = context.getResources();
		textSize = (float) res.getDimensionPixelSize(R.dimen.default_notebook_text_size);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sortedNotations = new TreeSet(createComparator());
		items = new ArrayList();
		exhibitInfo = new HashMap();
		groupMap = new HashMap();
		chapterPositions = new HashMap();
		sectionPositions = new HashMap();

		loadTask = new ChapterLoadTask(context, notations);
		loadTask.execute();
	}

	/**
	 * Matching is by clientId, so an edited notation replaces its old version even when the
	 * comparator sees the two as different. When an old copy existed, refresh also runs inside
	 * removeNotation.
	 */
	public void updateNotation(Notation notation) {
		Notation oldNotation = findNotationByClientId(notation.clientId);

		if (oldNotation != null) {
			removeNotation(oldNotation);
		}

		addNotation(notation);
		refresh();
	}

	protected abstract void refresh();

	/**
	 * Cancels with interruption; the task checks isCancelled between steps and skips refresh once
	 * cancelled.
	 */
	protected void cancelLoad() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	/**
	 * Acts only if the notation was in the set. A remaining notation on the same exhibit keeps
	 * both the exhibit and its chapter group. One on another exhibit of the same chapter keeps
	 * only the group. For example, removing the last note on exhibit E in chapter C drops E, and
	 * drops C unless another exhibit of C still has notes.
	 */
	public void removeNotation(Notation notation) {
		if (sortedNotations.remove(notation)) {
			ChapterItem item = (ChapterItem) exhibitInfo.get(notation.exhibitId);
			boolean sameExhibit = false;
			boolean sameSection = false;
			
			TreeSet notations = new TreeSet(sortedNotations);
			Iterator iter = notations.iterator();
			while (iter.hasNext()) {
				Notation n = (Notation) iter.next();
				if (n.exhibitId.equals(notation.exhibitId)) {
					sameExhibit = true;
					sameSection = true;
					break;
				}

				ChapterItem i = (ChapterItem) exhibitInfo.get(n.exhibitId);
				if (i.chapterId.equals(item.chapterId)) {
					sameSection = true;
				}
			}
			
			if (!sameExhibit) {
				exhibitInfo.remove(notation.exhibitId);
			}
			if (!sameSection) {
				groupMap.remove(item.chapterId);
			}

			refresh();
		}
	}

	/**
	 * Linear scan in sorted order; returns the first match or null.
	 */
	public Notation findNotationByClientId(String clientId) {
		TreeSet notations = new TreeSet(sortedNotations);
		Iterator iter = notations.iterator();
		while (iter.hasNext()) {
			Notation notation = (Notation) iter.next();
			if (notation.clientId.equals(clientId)) {
				return notation;
			}
		}

		return null;
	}

	public String getItem(int position) {
		return (String) items.get(position);
	}

	public int getCount()
	{
		return items.size();
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Known exhibits skip the lookup. An exhibit that throws ContentException or resolves to null
	 * is logged and the notation is dropped, so only resolvable notations enter the set.
	 */
	protected void addNotation(Notation notation)
	{
		if (exhibitInfo.containsKey(notation.exhibitId)) {
			sortedNotations.add(notation);
		}
		else {
			ChapterItem item = null;
			try {
				item = dataSource.findExhibit(notation.exhibitId);
			}
			catch (ContentException e) {
				Log.w(TAG, null, e);
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			if (item != null) {
				exhibitInfo.put(notation.exhibitId, item);
				groupMap.put(item.chapterId, dataSource.getChapterInfo(item.chapterId));
				sortedNotations.add(notation);
			}
		}
	}

	/**
	 * Shows the activity's progress dialog, loads chapters and notations in the background, then
	 * dismisses the dialog and notifies the list.
	 */
	private class ChapterLoadTask extends AsyncTask<Void, Void, Void>
	{
		private NotebookActivity activity;
		private List notations;

		ChapterLoadTask(Context activity, List notations)
		{
			this.activity = (NotebookActivity) activity;
			this.notations = notations;
		}

		/**
		 * A ContentException from loadChapters is only logged, so notations are still added.
		 * Cancelling stops adding notations and skips refresh.
		 */
		protected Void loadInBackground(Void... params)
		{
			ContentBundle bundle = activity.getNotebookContent();
			try {
				loadChapters(bundle);
			} catch (ContentException e) {
				Log.w(NotebookAdapter.getTag(), null, e);
			}

			Iterator iter = notations.iterator();
			while (iter.hasNext() && !isCancelled()) {
				Notation notation = (Notation) iter.next();
				addNotation(notation);
			}

			if (!isCancelled()) {
				refresh();
			}

			return null;
		}

		/**
		 * Reached through onPostExecute, which AsyncTask runs on the main thread.
		 */
		protected void onLoadComplete(Void v)
		{
			activity.dismissProgressDialog();
			notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(final Void vo) {
			onLoadComplete(vo);
		}

		@Override
		protected void onPreExecute() {
			activity.showProgressDialog();
		}

		/**
		 * Walks units, then chapters, then exhibit refs, with counters that continue across units.
		 * For example, unit 1 with chapters A (2 exhibits) and B (1), and unit 2 with C (3), gives
		 * chapters 0 to 2 and exhibits 0 to 5. An IOException for one chapter's content is logged
		 * and the other chapters still load.
		 */
		protected void loadChapters(ContentBundle bundle) throws ContentException
		{
			int chapterIdx = 0;
			int itemIdx = 0;
			graph.ArrayWriter sections = dataSource.getUnits();

			Set chapterIds = new HashSet();
			
			int count = sections.size();
			for (int i = 0; i < count && !isCancelled(); ++i) {
				graph.GraphNode sectionNode = (graph.GraphNode) sections.getElement(i, graph.GraphNode.class);
				UnitInfo section = dataSource.new UnitInfo(sectionNode);
				graph.ArrayWriter chapters = section.getChapters();
				// Units without chapters are skipped and use no index.
				if (chapters != null) {
					int n = chapters.size();
					for (int j = 0; j < n && !isCancelled(); ++j) {
						graph.GraphNode chapterCursor = (graph.GraphNode) chapters.getElement(j, graph.GraphNode.class);
						ChapterInfo3 chapter = dataSource.new ChapterInfo3(chapterCursor, section.id);
						chapterPositions.put(chapter.chapterId, chapterIdx++);

						graph.ArrayWriter items = chapter.getNodes();
						int m = items.size();
						for (int k = 0; k < m && !isCancelled(); ++k) {
							graph.GraphNode itemCursor = (graph.GraphNode) items.getElement(k, graph.GraphNode.class);
							ExhibitRef item = dataSource.new ExhibitRef(itemCursor, chapter.chapterId);
							sectionPositions.put(item.exhibitId, itemIdx++);
						}

						chapterIds.add(chapter.chapterId);
					}
				}
			}
			
			// Cleared only after numbering, so the content map is rebuilt from scratch on each
			// load.
			chapterContents.clear();
			com.dalnotix.android.utils.HtmlNodeIndex nodeIndex = new com.dalnotix.android.utils.HtmlNodeIndex(bundle);
			Iterator iter = chapterIds.iterator();

			while (iter.hasNext() && !isCancelled()) {
				String id = (String) iter.next();
				if (nodeIndex.hasContent(id)) {
					try {
						chapterContents.put(id, nodeIndex.readNodeIndices(id));
					}
					catch (IOException ex) {
						Log.w(NotebookAdapter.getTag(), "File not found for chapter id = " + id, ex);
						FirebaseCrashlytics.getInstance().recordException(ex);
					}
				}
			}
		}
	}
}
