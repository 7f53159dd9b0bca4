/*
 * Receives reader-page events from JavaScript and passes them to the ReaderWebView or its hosting
 * activity. Each action method posts its work to the view's queue, so view and activity calls run
 * on the UI thread rather than the JavaScript interface thread. Debug logging runs right away on
 * the calling thread. Selection, notation, search, clipboard and feedback requests all follow this
 * same post-and-delegate pattern.
 */
package com.dalnotix.android.jsbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dalnotix.android.AbstractExhibitActivity;
import com.dalnotix.android.WebReaderActivity;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.view.readercardui.ReaderWebView;

public class ReaderJsBridge {

    private static final String TAG = "c";
    private ReaderWebView mReaderWebView;

    public ReaderJsBridge(ReaderWebView readerWebView) {
        mReaderWebView = readerWebView;
    }

    @JavascriptInterface
    public void updateToolbar(int x, int y, int width, int height) {
        mReaderWebView.post(new Runnable() {
            @Override
            public void run() {
                // Coordinates are passed through unchanged from the page.
                mReaderWebView.reportSelectionRect(x, y, width, height);
            }
        });
    }

    @JavascriptInterface
    public void closeSelectionMenu() {
        mReaderWebView.post(new Runnable() {
            @Override
            public void run() {
                // Posted like the other actions, so the action mode is touched only on the UI
                // thread.
                mReaderWebView.finishActionMode();
            }
        });

    }

    @JavascriptInterface
    public void invalidateToolbar() {
        mReaderWebView.post(new Runnable() {
            @Override
            public void run() {
                mReaderWebView.invalidateActionMode();
            }
        });
    }

    @JavascriptInterface
    public void updateSelectionMenu(int selectionCount, int hashTagCount) {
        mReaderWebView.post(new Runnable() {
            @Override
            public void run() {
                mReaderWebView.updateActionMenu(selectionCount, hashTagCount);
            }
        });
    }

    @JavascriptInterface
    public void openToolbar(final String id,final float x,final float y,final float width,final float height) {
        LogUtils.logDebug(TAG, "openToolbar called");
        mReaderWebView.post(new Runnable() {
            @Override
            public void run() {
                // The float position and size come straight from JavaScript with no conversion
                // here.
                mReaderWebView.showNotationMenu(id, x, y, width, height);
            }
        });
    }

    @JavascriptInterface
    public void saveNote(final String id,final float x,final float width,final float height) {
        LogUtils.logDebug(TAG, id);
        mReaderWebView.post(new Runnable() {
            @Override
            public void run() {
                mReaderWebView.showNotation(id, x, width, height);
            }
        });

    }

    @JavascriptInterface
    public void removeNote(String id) {
        mReaderWebView.post(new Runnable() {
            @Override
            public void run() {
                mReaderWebView.onNotationSubsumed(id);
            }
        });
    }

    @JavascriptInterface
    public void onExistingNotesLoaded() {
        mReaderWebView.post(new Runnable() {
            @Override
            public void run() {
                // Requires the view's context to be an AbstractExhibitActivity itself; a wrapped
                // context makes this cast throw.
                AbstractExhibitActivity exhibitActivity = (AbstractExhibitActivity)mReaderWebView.getContext();
                String notationId = exhibitActivity.getNotationId();
                // No pending notation id means there is nothing to scroll to once the notes are
                // loaded.
                if (TextUtils.isEmpty(notationId)) {
                    return;
                }
                mReaderWebView.gotoNotation(notationId);
            }
        });
    }

    @JavascriptInterface
    public void searchText(final String text) {
        LogUtils.logDebug(TAG, text);
        mReaderWebView.post(new Runnable() {
            @Override
            public void run() {
                // Requires the view to be hosted directly by a WebReaderActivity.
                WebReaderActivity webReaderActivity = (WebReaderActivity) mReaderWebView.getContext();
                webReaderActivity.showInBookSearch(text);
            }
        });
    }

    @JavascriptInterface
    public void copyText(final String text) {
        LogUtils.logDebug(TAG, text);
        mReaderWebView.post(new Runnable() {
            @Override
            public void run() {
                mReaderWebView.setClipboardText(text);
            }
        });
    }

    @JavascriptInterface
    public void sendFeedbackData(final String id,final String type,final double positionX,final String content,final double positionY) {
        // The argument order is kept as JS sends it: positionX comes before content, and positionY
        // comes last.
        mReaderWebView.post(() -> mReaderWebView.sendFeedback(id, type, positionX, content, positionY));
    }

    @JavascriptInterface
    public void logMessage(String message) {
        LogUtils.logDebug(TAG, message);
    }
}
