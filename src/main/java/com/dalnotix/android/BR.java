package com.dalnotix.android;

/** The ids of the data-binding variables that the app's bindings set and notify. */
public class BR {
    public static final int _all = 0;
    public static final int clickListener = 2;
    public static final int item = 3;
    public static final int footerItem = 5;
    public static final int collectionMode = 7;
    public static final int libraryOptions = 10;
    public static final int languageListener = 11;
    public static final int viewModel = 12;
    public static final int sort = 13;
    public static final int library = 14;
    public static final int showProgress = 15;
    public static final int model = 17;
    public static final int noticeItem = 19;
}
