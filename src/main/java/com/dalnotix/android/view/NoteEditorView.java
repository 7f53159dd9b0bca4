/*
 * Shows, adds or edits the text of one note inside a PopupWindow, and draws a bordered outline
 * with a pointer arrow at a chosen x position. Three modes (add, edit, view) decide whether the
 * editor is enabled and which of the four buttons are shown. The text watcher records edits, and
 * saveNote compares the trimmed text with the note, writes to the NotationStore and refreshes the
 * ReaderWebView. dismissPopup saves pending edits, then removes margin notes and highlights
 * depending on mode. setWebView must be called before showNote, and showNote before any save,
 * cancel or dismiss, since all of them dereference webView, note and popup.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.ChapterEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.AppServices;
import com.dalnotix.android.note.NotationStore;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.Notation;

import java.text.DateFormat;
import java.text.Format;
import java.util.Date;
import java.util.HashMap;

/**
 * Child views are looked up in onFinishInflate, so every method touching them, including setState,
 * only works after inflation.
 */
public class NoteEditorView extends RelativeLayout
{
    /**
     * Told about every save, delete and cancel so highlights and margin notes match the note.
     */
    protected ReaderWebView webView;
    private Paint outlinePaint;
    private Path outlinePath;
    /**
     * Null until setArrowPosition is called; onDraw then centres the arrow at half the width and
     * keeps that value for later draws.
     */
    private Integer arrowPosition;
    private Path arrowPath;
    private Paint arrowPaint;
    /**
     * Compared with the Configuration portrait and landscape constants; any other value, including
     * the initial 0, collapses every vertical coordinate of the outline to 0.
     */
    private int orientation;
    private TextView titleView;
    private EditText editor;
    private TextView dateView;
    private Button saveButton;
    private Button cancelButton;
    private Button deleteButton;
    private Button editButton;
    /**
     * True while the editor may hold input not yet written to the note; dismissPopup saves when it
     * is set, and saveNote in add mode keeps the popup open while it is set.
     */
    private boolean edited;
    /**
     * Set only by the text watcher; saveNote looks at the editor text only when it is true, so a
     * save with no typing never changes contents.
     */
    private boolean textChanged = false;
    private Notation note;
    /**
     * Fetched once at construction.
     */
    private NotationStore notationStore = AppServices.getInstance().getNotationStore();
    private PopupWindow popup;
    private Brand brand;

    /**
     * flag indicating whether the note should be deleted if canceled
     */
    private boolean removeOnCancel;

    /**
     * The mode field starts at 0, MODE_ADD, so onFinishInflate shows the add layout until showNote
     * picks the real mode.
     */
    private static final int MODE_ADD = 0;
    private static final int MODE_EDIT = 1;
    private static final int MODE_VIEW = 2;
    private int mode;

    public NoteEditorView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }

    /**
     * Clickable is turned off here; showButton turns it back on through setOnClickListener, which
     * makes a view clickable.
     */
    private void hideButton(Button btn) {
        btn.setClickable(false);
        btn.setVisibility(INVISIBLE);
    }

    private void showButton(Button btn, OnClickListener clickListener) {
        btn.setOnClickListener(clickListener);
        btn.setVisibility(VISIBLE);
    }

    private void initPaints()
    {
        setWillNotDraw(false); // let our onDraw get called

        outlinePaint = new Paint();
        // A software layer is used so the shadow layer set on the outline paint in onDraw is
        // rendered for paths.
        setLayerType(View.LAYER_TYPE_SOFTWARE, outlinePaint);

        outlinePath = new Path();
        arrowPath = new Path();

        arrowPaint = new Paint();
    }

    /**
     * The text watcher is detached so the read-only view's text can be set without flagging an
     * edit.
     */
    private void showViewMode() {
        titleView.setText(getResources().getString(R.string.note_editor_note));
        editor.setEnabled(false);
        editor.removeTextChangedListener(textWatcher);

        hideButton(cancelButton);
        showButton(deleteButton, deleteClickListener);
        showButton(editButton, editClickListener);
        hideButton(saveButton);

        dateView.setVisibility(VISIBLE);

        editor.setVerticalScrollBarEnabled(false);
    }

    /**
     * edited is reset first, then recomputed for add mode before showEditMode reads it to enable
     * Save; so a new note that already has non-blank text, such as a restored one, can be saved at
     * once.
     */
    private void setState(int mode)
    {
        edited = false;
        this.mode = mode;
        switch (mode)
        {
            case MODE_ADD:
                if (!TextUtils.isEmpty(editor.getText().toString().trim()))
                {
                    edited = true;
                }
                titleView.setText(getResources().getString(R.string.note_editor_add_note));
                showEditMode();
                break;
            case MODE_EDIT:
                titleView.setText(getResources().getString(R.string.note_editor_edit_note));
                showEditMode();
                break;
            case MODE_VIEW:
                showViewMode();
                break;
            default:
                break;
        }
    }

    /**
     * Save is shown but enabled only if edited; it gets its click listener from the text watcher
     * on the first change.
     */
    private void showEditMode() {
        editor.setClickable(true);
        editor.setEnabled(true);
        editor.addTextChangedListener(textWatcher);

        showButton(cancelButton, cancelClickListener);
        hideButton(deleteButton);
        hideButton(editButton);

        saveButton.setEnabled(edited);
        saveButton.setVisibility(VISIBLE);

        dateView.setVisibility(INVISIBLE);

        editor.setVerticalScrollBarEnabled(true);
    }

    /**
     * Strokes a rectangle inset by the outline margins whose bottom edge (top edge in landscape)
     * has a triangular notch, then fills that triangle. With width 400, no arrow position and a
     * half arrow width of 10, the notch runs from x 190 to 210 with its tip at x 200.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Resources res = getResources();
        float halfArrowWidth = res.getDimension(R.dimen.note_editor_arrow_size);
        float borderWidth = res.getDimension(R.dimen.note_editor_border);
        float leftMargin = res.getDimension(R.dimen.note_editor_outline_x);
        float topMargin = res.getDimension(R.dimen.note_editor_outline_y);
        float shadowRadius = res.getDimension(R.dimen.note_editor_shadow_radius);
        // Keeps the arrow tip inside the view by the shadow radius plus the border, so neither is
        // clipped.
        float arrowTipMargin = shadowRadius + borderWidth;
        // The filled arrow is inset by this amount, so its base sits slightly inside the body and
        // overlaps the body's edge.
        float insideBorderWidth = borderWidth * 0.7f;

        float leftX, topY, bottomY, innerBottomY, arrowBaseY, rightX;
        Integer arrowVertexX;

        int thisHeight = getHeight();
        int thisWidth = getWidth();
        leftX = leftMargin;
        rightX = thisWidth - leftMargin;

        // Both paths are reused on every draw; without rewind the shapes from earlier frames would
        // pile up.
        outlinePath.rewind();
        arrowPath.rewind();

        if (arrowPosition == null) {
            arrowPosition = thisWidth / 2;
        }

        arrowVertexX = arrowPosition;

        // The theme colour is used unless the brand supplies a nonzero dark colour.
        int borderColor = getResources().getColor(R.color.theme_color_primary);
        if (brand != null && brand.darkColorInt != 0) {
            borderColor = brand.darkColorInt;
        }

        // Portrait puts the notch on the bottom edge pointing down; landscape swaps the top and
        // bottom y values so the notch is on the top edge pointing up.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                topY = topMargin;
                bottomY = thisHeight - topMargin;
                innerBottomY = thisHeight - arrowTipMargin;
                arrowBaseY = bottomY - insideBorderWidth;
                outlinePaint.setColor(getResources().getColor(R.color.white));
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                topY = thisHeight - topMargin;
                bottomY = topMargin;
                innerBottomY = arrowTipMargin;
                arrowBaseY = topMargin + insideBorderWidth;
                outlinePaint.setColor(borderColor);
                break;
            default:
                topY = bottomY = innerBottomY = arrowBaseY = 0;
        }

        // Traced clockwise in portrait: down the left side, along the bottom to the notch, out to
        // the tip and back, on to the right side, then up and closed along the top.
        outlinePath.moveTo(leftX, topY);
        outlinePath.lineTo(leftX, bottomY);
        outlinePath.lineTo(arrowVertexX - halfArrowWidth, bottomY);
        outlinePath.lineTo(arrowVertexX, innerBottomY);
        outlinePath.lineTo(arrowVertexX + halfArrowWidth, bottomY);
        outlinePath.lineTo(rightX, bottomY);
        outlinePath.lineTo(rightX, topY);
        outlinePath.close();

        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(borderColor);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeWidth(borderWidth);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

        canvas.drawPath(outlinePath, outlinePaint);

        // Draw solid arrow separately
        arrowPath.moveTo(arrowVertexX - halfArrowWidth, arrowBaseY);
        // The fill's tip stops insideBorderWidth short of the stroked tip.
        arrowPath.lineTo(arrowVertexX, innerBottomY - insideBorderWidth);
        arrowPath.lineTo(arrowVertexX + halfArrowWidth, arrowBaseY);
        arrowPath.close();

        // In portrait the fill is white; otherwise it takes the border colour.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            arrowPaint.setColor(Color.WHITE);
        } else {
            arrowPaint.setColor(borderColor);
        }

        canvas.drawPath(arrowPath, arrowPaint);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The brand can be null, and both brand colour checks allow for that.
        brand = DalnotixApplication.get(getContext()).getAxisManager().getAxis().brand;
        titleView = (TextView) findViewById(R.id.view_note_editor_title);
        if (brand != null && brand.darkColorInt != 0) {
            titleView.setBackgroundColor(brand.darkColorInt);
        }

        editor = (EditText)findViewById(R.id.view_note_text);
        dateView = (TextView) findViewById(R.id.note_editor_date);
        saveButton = (Button) findViewById(R.id.note_editor_save);
        editButton = (Button) findViewById(R.id.note_editor_edit);
        cancelButton = (Button) findViewById(R.id.note_editor_cancel);
        deleteButton = (Button) findViewById(R.id.note_editor_delete);

        // Must follow the lookups above, since setState touches the editor and buttons.
        setState(mode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down event counts as outside when it falls in the left, right or bottom padding or
        // beyond the view; the top padding counts as inside. With width 300 and 20 px left and
        // right padding, a touch at x 10 or x 285 dismisses.
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (event.getAction() == MotionEvent.ACTION_OUTSIDE || //dismiss popup on MotionEvents outside the note popup
              (event.getAction() == MotionEvent.ACTION_DOWN &&
                !(x >= getPaddingLeft() && x < getWidth() - getPaddingRight() && y >= 0 &&
                    y < getHeight() - getPaddingBottom()))) {
            // edited is cleared so that saveNote dismisses the popup in add mode and dismissPopup
            // does not save a second time.
            edited = false;
            saveNote();
            dismissPopup();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Trims the editor text and counts it as changed only if it differs from contents, or if
     * contents is null and the text is not blank. For example, contents "abc" and editor text "abc
     * " are equal after trimming, so nothing is marked modified. Blank text is stored as null
     * contents.
     */
    void saveNote()
    {
        boolean wasChanged = false;

        if (textChanged) {
            String newText = editor.getText().toString().trim();
            if (note.contents != null) {
                wasChanged = newText.compareTo(note.contents) != 0;
            } else {
                wasChanged = !newText.isEmpty();
            }
            if (wasChanged) {
                note.contents = newText.isEmpty() ? null : newText;
            }
        }

        webView.refreshHighlightInfo(note.clientId, true);
        // Runs on every save, so displayDate is restamped even when the text did not change.
        updateDate();

        // A note flagged remove-on-cancel is stored whole; other notes send only the two changed
        // fields, and only when the text changed.
        if (removeOnCancel) {
            notationStore.saveNotation(note);
        } else if (wasChanged) {
            notationStore.markModified(note.clientId, new HashMap<String, Object>() {
                {
                    put("contents", note.contents);
                    put("displayDate", note.displayDate);
                }
            });
        }

        // In add mode the mode becomes view without calling setState, so the buttons are not
        // switched. When called from dismissPopup, edited is still true here, which stops a
        // recursive dismissPopup.
        if (mode == MODE_ADD) {
            webView.setCreatingNote(false);
            mode = MODE_VIEW;
            webView.discardSubsumedNotes();

            if (!edited) {
                dismissPopup();
            }
        } else {
            setState(MODE_VIEW);
        }
        // Needed for the add branch, which skips setState and so never detaches the watcher.
        editor.removeTextChangedListener(textWatcher);
        textChanged = false;
    }

    final OnClickListener saveClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Clearing edited first makes saveNote close the popup when adding.
            edited = false;
            saveNote();
            DalnotixApplication.get(getContext()).logFirebaseEventWithParams(
                    AnalyticsDataSource.Companion.getInstance(getContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.CHAPTER_EVENT, ChapterEvents.SAVE_EDIT_ACTION.getLookupKey()));
        }
    };

    final OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // delete confirmation
            UiHelper.showConfirmDialog((FragmentActivity) getContext(),
                                       getResources().getString(R.string.note_editor_delete_note_title),
                                       getResources().getString(R.string.note_editor_delete_note_message),
                                       getResources().getString(R.string.menu_delete),
                                       getResources().getString(R.string.cancel), 
                                       deleteConfirmListener, null);
        }
    };

    final DialogInterface.OnClickListener deleteConfirmListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The store is told only if there was text to clear; the highlight is removed
                    // either way.
                    if (note.contents != null) {
                        note.contents = null;
                        updateDate();

                        notationStore.markModified(note.clientId,
                                                   new HashMap<String, Object>() {
                                                       {
                                                           put("contents",
                                                               null);
                                                           put("displayDate",
                                                               note.displayDate);
                                                       }
                                                   });
                    }
                    // Cleared before dismissPopup so the editor text is not saved back after the
                    // delete.
                    edited = false;
                    webView.refreshHighlightInfo(note.clientId, false);
                    dismissPopup();
                    webView.removeSelectedHighlight(false);
                    DalnotixApplication.get(getContext()).logFirebaseEventWithParams(
                            AnalyticsDataSource.Companion.getInstance(getContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.CHAPTER_EVENT, ChapterEvents.DELETE_NOTE.getLookupKey()));
                }
            };

    final OnClickListener editClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            setState(MODE_EDIT);
            DalnotixApplication.get(getContext()).logFirebaseEventWithParams(
                    AnalyticsDataSource.Companion.getInstance(getContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.CHAPTER_EVENT, ChapterEvents.EDIT_NOTE.getLookupKey()));
        }
    };

    final OnClickListener cancelClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // setText fires the attached watcher, so textChanged is reset after it; edited is
            // reset by the add branch below or by setState.
            editor.setText(note.contents);  //restore contents from before editing note

            textChanged = false;

            // Cancelling a new note undoes its creation: the margin note goes, and the highlight
            // too when the note was flagged remove-on-cancel.
            if (mode == MODE_ADD) {

                webView.setCreatingNote(false);
                mode = MODE_VIEW;

                webView.unselectHighlight();
                // remove note view in margin
                webView.removeNoteInMargin(note.clientId);

                if (removeOnCancel) {
                    webView.removeSelectedHighlight(true);
                }
                webView.reapplyNotations();

                edited = false;
                dismissPopup();
            } else {
                setState(MODE_VIEW);
            }
            DalnotixApplication.get(getContext()).logFirebaseEventWithParams(
                    AnalyticsDataSource.Companion.getInstance(getContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.CHAPTER_EVENT, ChapterEvents.CANCEL_EDIT_ACTION.getLookupKey()));
        }
    };

    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any text change, insertion or deletion, sets edited, and textChanged records the
            // change for saveNote.
            edited = true;
            textChanged = true;

            // Enabling happens once per edit session; later keystrokes skip it.
            if (!saveButton.isEnabled()) {
                saveButton.setEnabled(true);
                showButton(saveButton, saveClickListener);
            }
        }
    };

    public String getEditorContents()
    {
        // Null before inflation.
        if (editor != null)
        {
            return editor.getText().toString();
        }
        return null;
    }

    public Notation getNote() {
        return note;
    }

    public String getNoteId() {
        return note != null ? note.clientId : null;
    }

    public void dismissPopup()
    {
        // save pending edits before closing
        if (edited) {
            saveNote();
        }

        webView.setCurrentNoteContents(null);
        webView.unselectHighlight();

        if (mode == MODE_ADD) {
            // remove note view in margin
            webView.removeNoteInMargin(note.clientId);
            if (removeOnCancel) {
                webView.removeSelectedHighlight(true);
                webView.reapplyNotations();
            }
        } else {
            // A note left with no contents loses its margin view.
            if (note.contents == null) {
                webView.removeNoteInMargin(note.clientId);
            }
        }

        editor.removeTextChangedListener(textWatcher);
        // popup comes from showNote and must be set by then.
        popup.dismiss();
    }

    /**
     * Negative offsets count as 0. For xPosition 150, xOffset 30 and listStart 100: 150 minus 30
     * plus 50 gives 170. When xPosition is below listStart the last term is 0.
     */
    public void setArrowPosition(int xPosition, int xOffset, int listStart)
    {
        arrowPosition = xPosition - Math.max(0, xOffset) + Math.max(0, xPosition - listStart);
    }

    public void updateDate()
    {
        // Stored as seconds with a fraction and multiplied back to milliseconds to format it in
        // the default locale.
        note.displayDate = new Date().getTime()/1000.0; // getTime() returns milliseconds
        Format formatter = DateFormat.getDateInstance();
        dateView.setText(formatter.format(new Date((long)(note.displayDate*1000))));

        // Keeps the web view's copy of the text in step with the note.
        webView.setCurrentNoteContents(note.contents);
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    public void setRemoveOnCancel(boolean b)
    {
        removeOnCancel = b;
    }

    /**
     * Switches the UI to edit mode without changing the mode field, and only when the text differs
     * from the saved contents. Because setText comes after, the attached watcher marks it edited.
     * A null argument throws here.
     */
    public void setRestoredText(String restoredText)
    {
        if (!restoredText.equals(note.contents)) {
            showEditMode();
        }
        editor.setText(restoredText);
    }

    public void setWebView(ReaderWebView webView)
    {
        this.webView = webView;
    }


    /**
     * Resets textChanged and picks the mode from whether the web view is creating a note.
     */
    public void showNote(Notation _note, PopupWindow _popup) {
        note = _note;
        textChanged = false;
        popup = _popup;

        if (!webView.isCreatingNote() ) { // existing note
            // The date line is set only for a nonzero displayDate; otherwise it keeps whatever it
            // showed before.
            editor.setText(note.contents);
            if (note.displayDate != 0) {
                Format formatter = DateFormat.getDateInstance();
                dateView.setText(formatter.format(new Date((long)(note.displayDate*1000))));
            }
            setState(MODE_VIEW);
        } else { // new note
            // The text is set before setState because add mode checks it to decide whether Save
            // starts enabled.
            editor.setText(note.contents);
            setState(MODE_ADD);
        }
    }
}
