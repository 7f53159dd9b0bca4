package com.dalnotix.commons;

import java.util.concurrent.FutureTask;

/** Runs an {@link Abortable} on an executor; abort() tells the work to stop and cancels it if not begun. */
public class BackgroundTask extends FutureTask<Boolean> {
    private final Abortable work;

    public BackgroundTask(Abortable work) {
        super(work);
        this.work = work;
    }

    public void abort() {
        work.abort();
        cancel(false);
    }
}
