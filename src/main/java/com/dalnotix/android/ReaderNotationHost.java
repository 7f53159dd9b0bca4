/*
 * Contract between notation and selection code and the reader screen that hosts it. It exposes the
 * overlay layout, the current chapter, page and zoom, the highlight and note popups and the popup
 * content view. It also receives selection actions and toast messages. Both notation-popup methods
 * take a notation, a web view, a vertical span from yTop to yBottom and a scale. One adds a popup
 * width and an option flag, the other an anchor edge and a clip-to-display flag.
 */
package com.dalnotix.android;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.s9object.Notation;

import selection.SelectionAction;

public interface ReaderNotationHost {
    FrameLayout getOverlayLayout();

    String getChapterId();

    void setCurrentChapter(String chapterId);

    PopupWindow getHighlightPopup();

    boolean isSelectionActive();

    View getPopupContentView();

    void showToast(String message);

    void onSelectionAction(SelectionAction selectionAction);

    PopupWindow getNotePopup();

    void attachWebView(ReaderWebView webView);

    int getCurrentPage();

    float getZoomLevel();

    void showNotationPopup(
        final Notation notation,
        final ReaderWebView webView,
        final float yTop,
        final float yBottom,
        final float scale,
        final float popupWidth,
        final int opt);

    void showNotationAt(
        final Notation notation,
        final ReaderWebView webView,
        final float yTop,
        final float yBottom,
        final float scale,
        final int anchorEdge,
        final boolean clipToDisplay);

    void setPopupBounds(int left, int top, int right, int bottom, int windowGravity);
}
