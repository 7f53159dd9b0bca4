package app.prefs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.library.Library;

import graph.GraphDatabase;
import graph.GraphListener;
import graph.GraphNode;

import settings.QuietMode;

/**
 * User-specific preferences
 *
 * This is intended to be strictly for user preferences, and not configuration or behavior.
 *
 */
public class PreferencesStore {


    /**
     * All preferences are intented to be private to this class
     */
    private Preferences preferences;

    /**
     * Set by load(); every getter and setter dereferences preferences, so load() must run before
     * any of them or they throw NullPointerException.
     */
    private GraphDatabase objectGraph;

    GraphNode preferencesPayload;
    //region Getters and Setters

    /**
     * The quiet mode option
     *
     * @param quietModeOption is a value of QuietMode enum
     */
    public void setQuietModeOption(QuietMode quietModeOption) {
        // Stored as the enum's key string and turned back into QuietMode by fromKey in
        // getQuietModeOption(). A null argument throws here before anything is saved.
        preferences.quietModeOption = quietModeOption.getKey();
        savePreferences();
    }

    /**
     * Sets the flag for showing downloaded titles.
     *
     * @see #getShowDownloadedTitles()
     */
    public void setShowDownloadedTitles(boolean showDownloadedTitles) {
        preferences.showDownloadedTitles = showDownloadedTitles;
        savePreferences();
    }

    /**
     * Sets the flag to show publish info
     */
    public void setShowPublishInfo(boolean showPublishInfo) {
        preferences.showPublishInfo = showPublishInfo;
        savePreferences();
    }

    /**
     * Sets the flag to show Titles in a grid, or as a list
     *
     */
    public void setShowTitlesAsGrid(boolean showTitlesAsGrid) {
        preferences.showTitlesAsGrid = showTitlesAsGrid;
        savePreferences();
    }

    /**
     * Sets preference to store books on the sd card instead of internal storage
     *
     * @param storeOnSdCard is the decision to store on the sd card
     */
    public void setStoreBooksOnSdCard(boolean storeOnSdCard) {
        preferences.storeBooksOnSdCard = storeOnSdCard;
        savePreferences();
    }

    void savePreferences() {
        if (preferencesPayload == null) {
            return;
        }
        // Each setter changes one field and then hands the whole Preferences object to the graph,
        // so every save writes all current values, not just the one that changed.
        objectGraph.submit(new GraphListener() {
            @Override
            public void run(GraphDatabase db, GraphDatabase.Editor editor) {
                preferencesPayload.writeObject(editor, preferences, null);
            }
        });
    }



    /**
     * Checks content update automatic check frequency preference
     *
     * @return Integer value
     */
    public int getContentUpdateAutoCheckFrequency() {
        return preferences.contentUpdateAutoCheckFrequency;
    }

    public String getFilterCollectionId() {
        return preferences.filterCollectionId;
    }

    public boolean getFilterFavorites() {
        return preferences.filterFavorites;
    }

    /**
     * Get the language filter array
     * @return An array string
     */
    public String getFilterLanguageArray() {
        return preferences.filterLanguageArray;
    }

    /**
     * Get the user's sort preference for the Library title list.
     */
    public Library.SortField2 getLibraryTitleSortKey() {
        return Library.SortField2.fromKey(preferences.libraryTitleSortKey);
    }

    /**
     * Get the quiet mode flag
     *
     * @return is a value of QuietMode enum
     */
    public QuietMode getQuietModeOption() {
        return QuietMode.fromKey(preferences.quietModeOption);
    }

    /**
     * Get the flag for showing downloaded titles
     *
     * @see #setShowDownloadedTitles(boolean)
     */
    public boolean getShowDownloadedTitles() {
        return preferences.showDownloadedTitles;
    }

    /**
     * Get the flag for showing publish info
     */
    public boolean getShowPublishInfo() {
        return preferences.showPublishInfo;
    }

    /**
     * The flag for whether publish info was set at first-time login
     */
    public boolean getShowPublishInfoSetForHabitatUserFirstTimeLogin() {
        return preferences.showPublishInfoSetForHabitatUserFirstTimeLogin;
    }

    /**
     * Get the flag to show Titles in a grid, or as a list
     *
     */
    public boolean getShowTitlesAsGrid() {
        return preferences.showTitlesAsGrid;
    }

    //endregion

    public boolean getAnalyticsEnabled() {
        return preferences.analyticsEnabled;
    }

    /**
     * Gets the preference value for automatically checking for content update
     *
     * @return Boolean value
     */
    public boolean getContentUpdateAutoCheck() {
        return preferences.contentUpdateAutoCheck;
    }

    /**
     * Gets the preference value for automatically downloading content updates
     *
     * @return Boolean value
     */
    public boolean getContentUpdateAutoDownload() {
        return preferences.contentUpdateAutoDownload;
    }

    public boolean getLanguagePromptShowing() {
        return preferences.isLanguagePromptShowing;
    }

    /**
     * Checks preference for storing ebooks on the device's sd card, rather than internal storage
     *
     * @return Boolean value
     */
    public boolean getStoreBooksOnSdCard() {
        return preferences.storeBooksOnSdCard;
    }

    /**
     * @param objectGraph must be opened before we call this
     */
    public void load(GraphDatabase objectGraph){
        this.objectGraph = objectGraph;
        if (objectGraph.getRootObject() == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Graph RootObject is null"));
            this.preferences = new Preferences();
            return;
        }
        // Looked up by the symbol name "preferencesPayload"; the write below creates it under the
        // same name, so the two strings must stay identical.
        preferencesPayload = (GraphNode) this.objectGraph.getRootObject().getValue(
                this.objectGraph.findSymbol("preferencesPayload"),
                GraphNode.class
        );
        // Absent on a profile whose graph has never held preferences; an empty node is created and
        // attached to the root object.
        if (preferencesPayload == null) {
            //If payload does not exist, initialize it now.
            this.objectGraph.execute(new GraphListener() {

                @Override
                public void run(GraphDatabase database, GraphDatabase.Editor editor) {
                    preferencesPayload = editor.newObject();
                    database.getRootObject().setValue(
                            editor,
                            editor.getOrCreateSymbol("preferencesPayload"),
                            preferencesPayload);

                }

                // A failed write leaves the payload null, which the check below turns into an
                // AssertionError.
                @Override
                public void onFailure(Exception error) {
                    //TODO handle failure
                    preferencesPayload = null;
                }
            });
        }
        if (preferencesPayload == null){
            throw new AssertionError("Should have preferences payload at this point");
        }
        // A new, empty payload may hold no stored object; the field initializers of Preferences
        // then supply the defaults.
        Preferences prefs = (Preferences) preferencesPayload.toObject(Preferences.class);
        if (prefs == null) {
            this.preferences = new Preferences();
        } else {
            this.preferences = prefs;
        }

    }

    /**
     * Sets preference for automatically checking for content update
     *
     * @param state True if want to automatically check for content update, otherwise false
     */
    public void setContentUpdateAutoCheck(boolean state) {
        preferences.contentUpdateAutoCheck = state;
        savePreferences();
    }

    /**
     * Sets preference for content update automatic check frequency
     *
     * @param frequency Frequency of automatic checks
     */
    public void setContentUpdateAutoCheckFrequency(int frequency) {
        // Stored as given, with no range check, so zero or negative values are saved too.
        preferences.contentUpdateAutoCheckFrequency = frequency;
        savePreferences();
    }

    /**
     * Sets preference for automatically downloading content updates
     *
     * @param state True if want updates to be automatically downloaded, otherwise false
     */
    public void setContentUpdateAutoDownload(boolean state) {
        preferences.contentUpdateAutoDownload = state;
        savePreferences();
    }

    public void setFilterCollectionId(String filterCollectionId) {
        preferences.filterCollectionId = filterCollectionId;
        savePreferences();
    }

    public void setFilterFavorites(boolean filterFavorites) {
        preferences.filterFavorites = filterFavorites;
        savePreferences();
    }

    public void setFilterLanguageArray(String filterLanguageArray) {
        preferences.filterLanguageArray = filterLanguageArray;
        savePreferences();
    }

    /**
     * Set the analytics state
     *
     * By default, set to enabled
     *
     * @param state if analytics tracking is enabled
     */
    public void setAnalyticsEnabled(boolean state) {

        preferences.analyticsEnabled = state;
        savePreferences();
    }

    public void setLanguagePromptShowing(boolean state) {
        preferences.isLanguagePromptShowing = state;
        savePreferences();
    }

    public void setCachingEnabled(boolean cachingEnabled) {
        preferences.cachingEnabled = cachingEnabled;
        savePreferences();
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.loggedIn = loggedIn;
        savePreferences();
    }

    public void setLibraryTitleSortKey(Library.SortField2 sortKey) {
        // Same pattern as the quiet mode option: the key string is stored and read back through
        // Library.SortField2.fromKey. A null argument throws before saving.
        preferences.libraryTitleSortKey = sortKey.getKey();
        savePreferences();
    }

    /**
     * Plain field holder written to and read from the graph as a whole. Field initializers are the
     * defaults for a profile with no stored preferences; fields without one start as false or
     * null.
     */
    public static class Preferences {
        /**
         * Holds the key from Library.SortField2.getKey(), not the enum itself.
         */
        public String libraryTitleSortKey;

        /**
         * Analytics is on until the user turns it off.
         */
        public boolean analyticsEnabled = true;

        public String filterLanguageArray;

        public boolean isLanguagePromptShowing;

        /**
         * Holds the key from QuietMode.getKey(), not the enum itself.
         */
        public String quietModeOption;

        public boolean showDownloadedTitles;

        public boolean showPublishInfo;

        public boolean showPublishInfoSetForHabitatUserFirstTimeLogin;

        public boolean storeBooksOnSdCard = false;

        public boolean contentUpdateAutoCheck = true;

        public int contentUpdateAutoCheckFrequency = 5;

        public boolean contentUpdateAutoDownload = false;

        public String filterCollectionId = "";

        public boolean showTitlesAsGrid = false;

        public boolean filterFavorites = false;

        public boolean cachingEnabled;

        public boolean loggedIn;
    }

}
