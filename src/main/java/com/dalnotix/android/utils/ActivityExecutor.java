package com.dalnotix.android.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * An Executor implementation that wraps an Activity, running all tasks on the UI
 * thread, and avoiding leaks by protecting the Activity with a WeakReference.
 * ActivityExecutor also features an enabled switch; while disabled, submitted
 * tasks are dropped.
 */
public class ActivityExecutor implements Executor {
    WeakReference<Activity> activityRef;
    boolean enabled;

    /**
     * Constructs a new ActivityExecutor around the provided Activity
     * The new instance is initially disabled
     */
    public ActivityExecutor(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        // Tasks submitted before setEnabled(true) are dropped, not queued.
        enabled = false;
    }

    /**
     * Disabling stops later submissions only; tasks already posted to the UI thread still run.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void execute(Runnable command) {
        // do nothing if we've been disabled
        if (!enabled) {
            return;
        }

        Activity activity = activityRef.get();
        // Once the Activity has been collected, tasks are silently dropped.
        if (activity != null) {
            activity.runOnUiThread(command);
        }
    }
}
