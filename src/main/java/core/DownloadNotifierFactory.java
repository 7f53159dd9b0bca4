package core;

import com.dalnotix.android.library.BaseDownloadNotifier;
import com.dalnotix.android.library.ContentDownloadService;

/** Builds the notifier that shows a content download's progress (the application is one). */
public interface DownloadNotifierFactory {
    BaseDownloadNotifier createDownloadNotifier(ContentDownloadService service);
}
