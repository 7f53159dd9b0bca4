package app.library;

/**
 * Hears that a bundle's content was updated by a finished update download.
 */
public interface BundleUpdateListener {

    void onBundleUpdated(String bundleHistoryId);
}
