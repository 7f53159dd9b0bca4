/*
 * Builds, positions and saves state for the reader's note editor and highlight menu popups, and
 * writes last-read, widget and form objects to their stores. The create methods build each popup
 * once. The show and update methods then fetch it back from the ReaderNotationHost, fill in its
 * content and place it by scaling page coordinates by the host's zoom level and adding the scroll
 * offset. saveNoteEditorState and restoreNoteEditor share the bundle keys NoteEditorShowing,
 * RestoredNoteId and RestoredNoteContents. Each store write goes through enqueueMerge on a
 * CsoStore and is followed by enqueuePush on the sync manager for the same type.
 */
package com.dalnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.AppServices;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.ReaderNotationHost;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.ChapterEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.cso.CsoStoreManager;
import com.dalnotix.android.view.NoteEditorView;
import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.s9object.Cso;
import com.dalnotix.s9object.Notation;

import app.sync.CsoStore;
import app.sync.CsoSyncManager;
import app.sync.CsoType;
import app.sync.ScopeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper functions for the reader's note and highlight popups and for storing CSOs.
 */
public abstract class NoteEditorPopups {

    /**
     * Creates the note editor popup for use in the Reader.
     */
	public static PopupWindow createNoteEditorPopup(final ReaderNotationHost activity) {
        // Get our size to ensure popup is right size
        Point windowSize = DisplayUtils.getWindowSize((Activity) activity);

        FragmentActivity fa = (FragmentActivity) activity;
        LayoutInflater inflater = fa.getLayoutInflater();
        // The editor is inflated without a parent so the PopupWindow holds it as its content; the
        // cast requires the layout's root to be a NoteEditorView.
        final NoteEditorView editor = (NoteEditorView) inflater.inflate(R.layout.note_editor, null);
        
        editor.setFocusable(true);
        editor.setFocusableInTouchMode(true);

        int width = fa.getResources().getDimensionPixelSize(R.dimen.note_editor_popup_width);
        int height = fa.getResources().getDimensionPixelSize(R.dimen.note_editor_popup_height);
        // Clamps the dimension-resource size to the window, so on a window 480 pixels wide a
        // 600-pixel width becomes 480.
        width = Math.min(windowSize.x, width);
        height = Math.min(windowSize.y, height);
        // The last argument makes the popup focusable. Together with INPUT_METHOD_NEEDED this lets
        // the soft keyboard appear for the editor, while SOFT_INPUT_STATE_UNCHANGED leaves the
        // keyboard's current visibility alone.
        final PopupWindow popup = new PopupWindow(editor, width, height, true);
        popup.setOutsideTouchable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        // On older platform releases a PopupWindow only dismisses on outside touches when it has a
        // background, so an empty drawable is set.
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Runs editor.dismissPopup however the popup closes, whether by an outside touch or by a
        // dismiss call in code.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismiss the editor properly when the popup goes away.
                editor.dismissPopup();
            }
        });

        return popup;
	}

    /**
     * Creates the highlight select menu popup.
     */
    public static PopupWindow createHighlightMenuPopup(final ReaderNotationHost activity) {
        // Unlike the note editor, this popup sizes itself to its content with WRAP_CONTENT and
        // gets a transparent background, so only the menu layout is visible.
        final PopupWindow popup = new PopupWindow((Context)activity);

        FragmentActivity fa = (FragmentActivity) activity;
        LayoutInflater inflater = fa.getLayoutInflater();
        final View listView = inflater.inflate(R.layout.highlight_select_menu, null);

        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);

        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listView);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        Drawable background = fa.getResources().getDrawable(android.R.color.transparent);
        popup.setBackgroundDrawable(background);
        return popup;
    }

    /**
     * Clears the selection before removing the selected highlight, dismisses the menu, then logs
     * the remove-highlight chapter event. showHighlightMenu wires this to the remove button.
     */
    private static void onRemoveHighlightClicked(final ReaderWebView clickedReader, final PopupWindow popup, View v) {
        clickedReader.unselectHighlight();
        clickedReader.removeSelectedHighlight(false);
        popup.dismiss();
        DalnotixApplication.get(clickedReader.getContext()).logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(clickedReader.getContext().getAssets()).getFirebaseAnalyticsEventWithParams(
                EventTypes.CHAPTER_EVENT, ChapterEvents.REMOVE_HIGHLIGHT.getLookupKey())
        );
    }

    /**
     * Marks the reader as creating a note before the menu is dismissed and the notation is shown.
     * It then adds a margin note keyed by the notation's clientId and ends the text-selection
     * action mode.
     */
    private static void onAddTabletNoteClicked(final ReaderWebView clickedReader, final PopupWindow popup, final ReaderNotationHost activity,
            final Notation notation, float x, float y, float deltaY, int page, View v) {
        clickedReader.setCreatingNote(true);
        popup.dismiss();
        activity.showNotationAt(notation, clickedReader, x, y, deltaY, page, false);
        clickedReader.addNoteInMargin(notation.clientId);
        clickedReader.finishActionMode();
    }
    
    /**
     * Restores the saved note editor state.
     */
    public static void restoreNoteEditor(final ReaderNotationHost activity, Bundle savedInstanceState) {
        // Reads the keys written by saveNoteEditorState. getBoolean yields false when the key is
        // missing, so nothing happens for a bundle saved while the editor was hidden. The bundle
        // itself must not be null.
        if (savedInstanceState.getBoolean("NoteEditorShowing")) {
            final String restoredNoteId = savedInstanceState.getString("RestoredNoteId");
            activity.setCurrentChapter(restoredNoteId);
            activity.showToast(savedInstanceState.getString("RestoredNoteContents"));
        }
    }

    /**
     * Stores the current time under the given key in the last-read object of the store
     * and queues the object for sync.
     */
    public static void recordLastRead(String key) {
        // Uses the first last-read object under the current site id, or builds a new global-scope
        // one when the store has none.
        CsoSyncManager syncManager = AppServices.getInstance().getSyncManager();
        CsoStoreManager csoStoreManager = AppServices.getInstance().getCsoStoreManager();
        final CsoStore lastReadStore = csoStoreManager.getStoreFor(CsoType.LAST_READ);
        Map cache = null;
        String rootId = AppServices.getInstance().getApiContext().getSiteId();
        Cso lastRead = lastReadStore.getFirstObject(rootId);
        if (null != lastRead) {
            cache = lastRead.data;
        } else {
            lastRead = new Cso();
            lastRead.data = new HashMap();
            lastRead.rootId = rootId;
            lastRead.env = ScopeType.GLOBAL.value;
            lastRead.csoType = CsoType.LAST_READ.typeName;
        }

        // Copies the existing data into a new map so the stored object's map is not changed in
        // place. The new value is the current time in seconds as a double; for example, 5,500 ms
        // gives 5.5.
        Map newMap = null != cache ? (new HashMap(cache)) : (new HashMap());
        newMap.put(key, (new Date().getTime() / 1000.0));
        // saveCsoWithData replaces the object's data with this map and resets its ids before
        // merging, and the push is queued only after the merge has been enqueued.
        NoteEditorPopups.saveCsoWithData(lastReadStore, lastRead, true, newMap);
        syncManager.enqueuePush(CsoType.LAST_READ);
    }

    /**
     * Collects the widget and form objects for the given root into a single list.
     */
    public static List collectWidgetAndFormObjects(String rootId, String objectId, boolean filterNotes, String formWidgetComment) {
        // The result is ordered as follows: widget objects for the root and object id, then the
        // root's first widget object, then form objects, then the first form object. Null results
        // from the store are skipped.
        CsoStoreManager csoStoreManager = AppServices.getInstance().getCsoStoreManager();
        CsoStore notesStore = csoStoreManager.getStoreFor(CsoType.WIDGET);
        CsoStore formWidgetStore = csoStoreManager.getStoreFor(CsoType.FORM);

        List<Cso> notesList = notesStore.getObjects(rootId, objectId);
        Cso singleNote = notesStore.getFirstObject(rootId);

        List<Cso> formWidgetList = formWidgetStore.getObjects(rootId, objectId);
        Cso singleFormWidget = formWidgetStore.getFirstObject(rootId);

        List<Cso> mergedList = new ArrayList<>();

        if (notesList != null) {
            mergedList.addAll(notesList);
        }
        if (singleNote != null) {
            mergedList.add(singleNote);
        }

        if (formWidgetList != null) {
            // When filtering, skip form objects whose sub-object id matches the given one
            if (!filterNotes || formWidgetComment == null) {
                mergedList.addAll(formWidgetList);
            } else {
                // For example, with formWidgetComment "c1", a form object whose subObjectId is
                // "c1" is dropped. One with a null subObjectId is kept, because equals with a null
                // argument returns false.
                for (Cso cso: formWidgetList) {
                    if (!formWidgetComment.equals(cso.subObjectId)) {
                        mergedList.add(cso);
                    }
                }
            }
        }
        if (singleFormWidget != null) {
            mergedList.add(singleFormWidget);
        }

        return mergedList;
    }

    /**
     * Detaches the given sync and conflict listeners from the sync manager.
     */
	public static void registerCsoListeners(CsoSyncManager.SyncObserver syncStateEventListener, CsoSyncManager.ConflictObserver conflictStateEventListener) {
        // Removes the observers registered by loadObjectState, so it is given the same observer
        // instances that were passed there.
        CsoSyncManager syncManager = AppServices.getInstance().getSyncManager();
        syncManager.removeObserver(syncStateEventListener);
        syncManager.clearConflictObserver(conflictStateEventListener);
	}

    /**
     * Observes the form and widget objects of the given root. Passes an existing conflict
     * listener to the conflict observer, or else schedules a sync.
     */
	public static void loadObjectState(CsoSyncManager.SyncObserver syncStateEventListener,
                                       CsoSyncManager.ConflictObserver conflictStateEventListener,
                                       String rootId, String objectId) {
        CsoSyncManager syncManager = AppServices.getInstance().getSyncManager();

        // The one sync observer is registered for both the form and widget objects of the root,
        // but the conflict observer is registered only for form objects.
        syncManager.addObserver(rootId, CsoType.FORM, syncStateEventListener);
        syncManager.addObserver(rootId, CsoType.WIDGET, syncStateEventListener);
        syncManager.setConflictObserver(rootId, objectId, CsoType.FORM, conflictStateEventListener);

        // When the sync manager already holds a conflict listener, it is handed to the new
        // observer at once; otherwise a bundle-history sync of the root is scheduled.
        CsoSyncManager.ConflictListener conflictListener = syncManager.getConflictListener();
        if (null != conflictListener) {
            conflictStateEventListener.onConflict(conflictListener);
        } else {
            syncManager.scheduleSync(rootId, ScopeType.BUNDLE_HISTORY);
        }
	}

    /**
     * Helper routine to save a single cso with placeholder ids to the store.
     */
    private static void saveCsoWithData(CsoStore csoStore, Cso cso, boolean active,  Map data) {
        // Overwrites createdAt with 0.0, both ids with a fixed placeholder and clientUpdateDate
        // with the current time in seconds, so any ids the caller set on the object are replaced.
        // The object is then merged as a one-element list.
        List mergeList = new ArrayList();
        cso.createdAt = 0.0;
        cso.objectId = "__empty_id__";
        cso.subObjectId = "__empty_id__";
        double now = new Date().getTime() / 1000.0;
        cso.clientUpdateDate = now;
        cso.data = data;
        cso.active = active;
        mergeList.add(cso);
        csoStore.enqueueMerge(mergeList);
    }

    /**
     * Sorts objects by comparing each csoType with the type names of the widget and form stores;
     * objects with a null type or any other type are skipped. Both stores get a merge call, and
     * both types get a push, even when their list is empty.
     */
    public static void splitAndSaveCsos(List mergeList) {
        AppServices appServices = AppServices.getInstance();
        CsoStoreManager csoStoreManager = appServices.getCsoStoreManager();
        final CsoStore widgetStore = csoStoreManager.getStoreFor(CsoType.WIDGET);
        final CsoStore formStore = csoStoreManager.getStoreFor(CsoType.FORM);
        final String widgetType = widgetStore.getIdentity().typeName;
        final String formType = formStore.getIdentity().typeName;
        List widgetMerges = new ArrayList();
        List formMerges = new ArrayList();
        for(Object o: mergeList) {
            Cso cso = (Cso) o;
            String csoType = cso.csoType;
            if (csoType == null) continue;
            if(csoType.equals(widgetType)) { widgetMerges.add(cso); }
            else if(cso.csoType.equals(formType)) { formMerges.add(cso); }
        }
        widgetStore.enqueueMerge(widgetMerges);
        formStore.enqueueMerge(formMerges);
        CsoSyncManager syncManager = appServices.getSyncManager();
        syncManager.enqueuePush(CsoType.WIDGET);
        syncManager.enqueuePush(CsoType.FORM);
    }

    /**
     * Helper method to save note editor state when reader activity is paused, e.g. the home button is pressed
     * @param outState The bundle where note view info is saved for later restoration
     */
    public static void saveNoteEditorState(final PopupWindow popup, Bundle outState) {
        // Saves nothing unless the popup exists and is showing, in which case restoreNoteEditor
        // later finds no NoteEditorShowing flag. The content view is cast to NoteEditorView, so
        // this must be given the note editor popup.
        if (popup != null && popup.isShowing()) {
            outState.putBoolean("NoteEditorShowing", true);

            NoteEditorView view = (NoteEditorView)popup.getContentView();
            if (view != null) {
                outState.putString("RestoredNoteId", view.getNoteId());
                outState.putString("RestoredNoteContents", view.getEditorContents());
            }
        }
    }

    /**
     * Shows the note editor popup adjusted to fit on the screen, with the arrow handle
     * placed at the selection.
     * @param webView Source of the text selection
     * @param left x-position of the selection
     * @param top position of the top selection border
     * @param bottom position of the bottom selection border
     * @param scroll vertical offset added to the popup position
     * @param shouldRemoveHighlightOnCancel indicates whether the highlight this note is attached to
     *                                      should be removed when the note is cancelled
     */
    public static void showNoteEditor(ReaderNotationHost activity, Notation notation, ReaderWebView webView,
                                      float left, float top, float bottom, int scroll, boolean shouldRemoveHighlightOnCancel) {
        // The note editor popup is fetched through getHighlightPopup, and its content must be a
        // NoteEditorView.
        PopupWindow noteEditor = activity.getHighlightPopup();
        Point windowSize = DisplayUtils.getWindowSize((Activity) activity);
        NoteEditorView content = (NoteEditorView) noteEditor.getContentView();
        content.setWebView(webView);
        content.setRemoveOnCancel(shouldRemoveHighlightOnCancel);
        content.showNote(notation, noteEditor);

        String restoredText = activity.getChapterId();
        if(restoredText != null) {
            content.setRestoredText(restoredText);
            // Restored contents are used only once.
            activity.showToast(null);
        }

        float zoomLevel = activity.getZoomLevel();
        View anchor = activity.getPopupContentView();

        // Page coordinates are multiplied by the zoom level to get popup coordinates. For example,
        // left 100 at zoom 1.5 gives x 150; with a 400-pixel-wide popup, arrowX is -50 and the
        // popup's left edge is also -50, which centres it on x.
        int x = (int)(left * zoomLevel);
        int arrowX = (int)(left * zoomLevel - noteEditor.getWidth()/2);
        // Passed to the editor with x and arrowX as the window width minus half the popup width.
        int rightMargin = windowSize.x - noteEditor.getWidth()/2;
        content.setArrowPosition(x, arrowX, rightMargin);

        // Show below the selection when there isn't room above it
        if (((top * zoomLevel) + scroll) < noteEditor.getHeight() + activity.getCurrentPage()) {
            content.setOrientation(2);
            noteEditor.showAtLocation(anchor, Gravity.NO_GRAVITY, x - noteEditor.getWidth()/2, (int)(bottom * zoomLevel) + scroll);
        }
        else {
            content.setOrientation(1);
            noteEditor.showAtLocation(anchor, Gravity.NO_GRAVITY, x - noteEditor.getWidth()/2, (int)(top * zoomLevel) + scroll - noteEditor.getHeight());
        }
    }
    
    /**
     * Shows the highlight popup on the location of a touch
     *
     * @param x x-position of selection
     * @param y y-position of selection
     * @param scroll vertical offset added to the popup position
     */
    public static void showHighlightMenu(ReaderNotationHost readerNotationHost, final Notation notation, final ReaderWebView clickedReader,
                                         float x, float y, float deltaY, float topY, int scroll) {
        // Listeners are set again on every call so that they capture the reader and notation of
        // this touch. Dismissing the menu in any way unselects the highlight.
        PopupWindow popupMenu = readerNotationHost.getNotePopup();

        View popupWindowContent = popupMenu.getContentView();
        Button removeNoteButton = (Button) popupWindowContent.findViewById(R.id.remove_highlight);
        Button addNoteButton = (Button) popupWindowContent.findViewById(R.id.add_tablet_note);

        // Keeps the button labels in their written case instead of the theme's upper case.
        removeNoteButton.setAllCaps(false);
        addNoteButton.setAllCaps(false);


        removeNoteButton.setOnClickListener(v->{onRemoveHighlightClicked(clickedReader, popupMenu, v);});
        popupMenu.setOnDismissListener(clickedReader::unselectHighlight);

        addNoteButton.setOnClickListener(v->{onAddTabletNoteClicked(clickedReader, popupMenu, readerNotationHost, notation, x, deltaY, topY, scroll, v);});

        View anchor = readerNotationHost.getPopupContentView();
        float zoomLevel = readerNotationHost.getZoomLevel();
        popupWindowContent.setVisibility(View.VISIBLE);
        popupWindowContent.setEnabled(true);
        // Places the menu at the scaled x, with the popup height subtracted from the scaled y plus
        // scroll so that it sits above the touch point.
        int xPos = (int)(x * zoomLevel);
        popupMenu.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, (int)(zoomLevel * y) + scroll - popupMenu.getHeight());
    }

    /**
     * Repositions the note editor popup for the given note bounds.
     */
    public static void updateNoteEditorPosition(ReaderNotationHost readerNotationHost,
                                                int currentNoteStartX, int currentNoteEndX,
                                                int currentNoteStartY, int currentNoteEndY,
                                                int scroll) {
        PopupWindow popupWindow = readerNotationHost.getHighlightPopup();
        PopupWindow fallbackWindow = readerNotationHost.getHighlightPopup();

        float zoomLevel = readerNotationHost.getZoomLevel();
        NoteEditorView popupView = null;
        if (null != popupWindow) {
            popupView = (NoteEditorView)popupWindow.getContentView();
            Point windowSize = DisplayUtils.getWindowSize((Activity) readerNotationHost);
            // The sum is halved with integer division before scaling, so start 10 and end 15 give
            // 12, and at zoom 2 the arrow is at 24.
            float arrowX = (currentNoteStartX + currentNoteEndX)/2 * zoomLevel;
            int arrowShift = (int)(arrowX - popupWindow.getWidth()/2);
            int rightMargin = windowSize.x - popupWindow.getWidth()/2;
            popupView.setArrowPosition((int) arrowX, arrowShift, rightMargin);
        }
        else {
            popupWindow = fallbackWindow;
        }

        if (null != popupWindow) {
            // Show below the note when there isn't room above it
            int xPos = (int)((currentNoteStartX + currentNoteEndX)/2 * zoomLevel) - popupWindow.getWidth()/2;
            int yPos;
            // Follows the same rule as showNoteEditor but without the page term. Orientation 2
            // goes below the note when the scaled start plus scroll is less than the popup height;
            // otherwise orientation 1 goes above it. invalidate requests a redraw of the editor
            // view after the orientation changes.
            if ((currentNoteStartY * zoomLevel) + scroll < popupWindow.getHeight()) {
                yPos = (int)(currentNoteEndY * zoomLevel) + scroll;
                if (null != popupView) {
                    popupView.setOrientation(2);
                    popupView.invalidate();
                }
            }
            else {
                if (null != popupView) {
                    popupView.setOrientation(1);
                    popupView.invalidate();
                }
                yPos = (int)(currentNoteStartY * zoomLevel) + scroll - popupWindow.getHeight();
            }
            // Passing -1 for width and height keeps the popup's current size, and the final true
            // forces the update even when nothing else would trigger it.
            popupWindow.update(xPos, yPos, -1, -1, true);
        }
    }
}
