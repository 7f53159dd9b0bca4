/*
 * Binds one notebook list row either as a header (free text or a date) or as a note entry showing
 * date, highlighted text and contents. Sizes, colours, a highlight span and placeholder text are
 * loaded into static fields by the first instance and shared by every later row. Child views are
 * found in onFinishInflate, which must run before any bind call. bindNote runs bindNoteEntry, then
 * overwrites the subheader with a header line and shows the optional subheader. Each bind call
 * resets visibility, divider colour and background, so a reused row can switch between kinds.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnotix.android.axis.R;
import com.dalnotix.s9object.Notation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * View for a single notebook entry: either a header or a note.
 */
public class NotebookEntryView extends RelativeLayout {

    public TextView titleView;
    public TextView noteView;
    public TextView subheaderView;
    public TextView optionalSubheaderView;
    public TextView headerView;
    public View dividerView;
    public ImageView iconView;
    /**
     * Null for header rows, so getNote tells header rows from note rows.
     */
    private Notation note = null;
    /**
     * Full month name, unpadded day and four-digit year, with US month names whatever the device
     * locale; used for date headers and note dates.
     */
    static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
    
    /**
     * Filled once from the first instance's resources; later instances reuse these values and
     * never reload them.
     */
    private static Float headerTextSize = null;
    private static Float bodyTextSize = null;
    private static Integer grayColor = null;
    private static Integer blueDividerColor = null;
    private static Integer textGrayColor = null;
    private static Integer blackColor = null;
    private static Integer transparentColor = null;
    private static String untitledText = null;
    private static BackgroundColorSpan highlightSpan = null;

    public NotebookEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources();
    }

    @SuppressWarnings("deprecation")
    private void loadResources() {
        if (headerTextSize == null) {
            headerTextSize = (float)
                getResources().getDimensionPixelSize(R.dimen.default_notebook_header_text_size);
        }
        if (bodyTextSize == null) {
            bodyTextSize = (float)
                getResources().getDimensionPixelSize(R.dimen.default_notebook_text_size);
        }
        if (grayColor == null) {
            grayColor = getResources().getColor(R.color.notebook_background_gray);
        }
        if (blueDividerColor == null) {
            blueDividerColor = getResources().getColor(R.color.notebook_blue_divider);
        }
        if (textGrayColor == null) {
            textGrayColor = getResources().getColor(R.color.notebook_text_gray);
        }
        if (blackColor == null) {
            blackColor = getResources().getColor(R.color.black);
        }
        if (transparentColor == null) {
            transparentColor = getResources().getColor(R.color.transparent);
        }
        if (highlightSpan == null) {
            highlightSpan = new BackgroundColorSpan(getResources().getColor(R.color.notebook_highlight_yellow));
        }
        if (untitledText == null) {
            untitledText = getResources().getString(R.string.untitled_exhibit);
        }
    }

    public void hideDivider() {
        dividerView.setVisibility(View.GONE);
    }

    /**
     * bindHeader shows the icon; date headers hide it again.
     */
    public void bindDateHeader(Date date, double textScale) {
        String name = DATE_FORMAT.format(date);
        bindHeader(name, textScale);
        iconView.setVisibility(View.INVISIBLE);
    }

    /**
     * The date that bindNoteEntry puts in the subheader is replaced here by the header text in
     * black, or the untitled text when it is null. Both lines are parsed as HTML; an empty
     * subheader leaves that line visible but blank.
     */
    public void bindNote(Notation note, String noteSubheader, String noteHeader, double textScale) {
        this.bindNoteEntry(note, textScale);
        optionalSubheaderView.setVisibility(View.VISIBLE);
        optionalSubheaderView.setTypeface(null, Typeface.BOLD);
        subheaderView.setTextColor(blackColor);
        if (noteHeader == null) {
            subheaderView.setText(untitledText);
        } else {
            subheaderView.setText(Html.fromHtml(noteHeader));
        }

        if (TextUtils.isEmpty(noteSubheader)) {
            optionalSubheaderView.setText("");
        } else {
            optionalSubheaderView.setText(Html.fromHtml(noteSubheader));
        }

        RelativeLayout.LayoutParams p =
                (LayoutParams) iconView.getLayoutParams();
         // Changes the icon's layout params in place so it lines up with the subheader's baseline.
         p.addRule( RelativeLayout.ALIGN_BASELINE, R.id.notebook_item_subheader);
        
        iconView.setVisibility(View.VISIBLE);
        dividerView.setBackgroundColor(blueDividerColor);
    }

    @SuppressWarnings("deprecation")
    public void bindHeader(String text, double textScale) {
        // Clearing note makes getNote return null for this row.
        note = null;
        optionalSubheaderView.setVisibility(View.GONE);
        // The text size is in pixels: the cached size times textScale.
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                               headerTextSize * (float)textScale);
        subheaderView.setVisibility(GONE);
        titleView.setVisibility(GONE);
        noteView.setVisibility(GONE);
        headerView.setVisibility(VISIBLE);
        
        RelativeLayout.LayoutParams p =
                (LayoutParams) iconView.getLayoutParams();
        p.addRule( RelativeLayout.ALIGN_BASELINE, R.id.notebook_item_header);
        
        iconView.setVisibility(View.VISIBLE);
        
        if (text == null) {
            headerView.setText(untitledText);
        } else {
            headerView.setText(Html.fromHtml(text));
        }
        dividerView.setBackgroundColor(blueDividerColor);
        
        dividerView.setVisibility(VISIBLE);
        this.setBackgroundColor(transparentColor);
    }

    /**
     * Shows the note's date and, when present, its text highlighted over its whole length and its
     * contents in bold. A null text hides the text line, and empty contents hide the note line.
     */
    public void bindNoteEntry(Notation note, double textScale) {
        this.note = note;

        subheaderView.setVisibility(VISIBLE);
        noteView.setVisibility(VISIBLE);
        optionalSubheaderView.setVisibility(View.GONE);
        headerView.setVisibility(GONE);

        // displayDate holds seconds, so it is multiplied by 1000 to get milliseconds.
        subheaderView.setText(DATE_FORMAT.format(new Date((long)(note.displayDate*1000))));
        subheaderView.setTextColor(textGrayColor);

        if (note.text != null) {
            titleView.setVisibility(VISIBLE);
            Spannable highlightedText = Spannable.Factory.getInstance().newSpannable(note.text);
            // The same static span object is used for every row.
            highlightedText.setSpan(highlightSpan, 0, highlightedText.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(highlightedText);
        } else {
            titleView.setVisibility(GONE);
        }
        
        if ( TextUtils.isEmpty(note.contents)) {
            noteView.setVisibility(GONE);
        } else {
            noteView.setText(note.contents);
            noteView.setTypeface(null, Typeface.BOLD);
        }

        iconView.setVisibility(View.INVISIBLE);
        dividerView.setBackgroundColor(grayColor);
        dividerView.setVisibility(VISIBLE);

        // Restores the item background that bindHeader replaces with transparent.
        setBackground(getResources().getDrawable(R.drawable.item_background_holo_light));

        // The cached pixel size is scaled, for example 40 px with a scale of 1.5 gives 60 px, and
        // all four text lines get it.
        float textSize = bodyTextSize*(float)textScale;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        noteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        subheaderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        optionalSubheaderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    
    public Notation getNote() {
        return note;
    }

    @Override
    protected void onFinishInflate() 
    {
        super.onFinishInflate();
        // The public view fields stay null until this runs.
        titleView = (TextView) findViewById(R.id.notebook_item_text);
        noteView = (TextView) findViewById(R.id.notebook_item_note);
        subheaderView = (TextView) findViewById(R.id.notebook_item_subheader);
        optionalSubheaderView = (TextView) findViewById(R.id.notebook_item_optional_subheader);
        headerView = (TextView) findViewById(R.id.notebook_item_header);
        dividerView = findViewById(R.id.notebook_item_divider);
        iconView =  (ImageView)findViewById(R.id.notebook_blue_icon);
    }
}
