package reader;

import com.dalnotix.android.view.readercardui.PoptipView;

/**
 * The activity that hosts the reader's scroll view: it shows and dismisses poptips, takes taps,
 * scrolls and flings on the pages, and runs scripts in the current page.
 */
public interface ReaderHost {
    void setPoptip(PoptipView view);

    boolean dismissPoptipIfOutside(int x, int y);

    void onReaderTap();

    void onPoptipDismissRequested();

    void onOverlayDismissed();

    void runScript(String js);

    void onTextSelected(String text);

    void onDownloadComplete();
}
