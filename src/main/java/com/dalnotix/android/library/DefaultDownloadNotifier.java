/*
 * Concrete notifier that fills the base class fields in its constructor, loads notification
 * resources at once, and opens MainActivity in a fresh task when the notification is tapped.
 */
package com.dalnotix.android.library;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;

import com.dalnotix.android.MainActivity;
import com.dalnotix.android.utils.BitmapLoader;

public class DefaultDownloadNotifier extends BaseDownloadNotifier {

    public DefaultDownloadNotifier(final ContentDownloadService service, NotificationManager notificationManager, Resources resources, LibraryManager libraryManager, BitmapLoader utilities, Library library) {
        this.service = service;
        this.notificationManager = notificationManager;
        this.libraryManager = libraryManager;
        this.utilities = utilities;
        this.library = library;
        // Runs last, so every resource field is ready before any notification is shown.
        this.loadResources(resources);
    }
    @Override
    protected PendingIntent createContentIntent() {
        Intent intent = new Intent(service, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code.
        // FLAG_IMMUTABLE is needed because Android 12 and later require a mutability flag.
        return PendingIntent.getActivity(service, 97403076, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
