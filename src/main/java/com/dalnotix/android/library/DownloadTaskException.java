/*
 * Checked exception for failures in a download task, optionally carrying the task whose error
 * supplies the message and cause.
 */
package com.dalnotix.android.library;

/**
 * Exception thrown while performing a DownloadTask.
 */
@SuppressWarnings("serial")
class DownloadTaskException extends Exception {
    
    DownloadTaskException(String detailMessage) {
        super(detailMessage);
    }

    DownloadTask getTask() {
        return task;
    }

    private DownloadTask task;

    DownloadTaskException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * The task must hold an error, since its cause is read here; the message is the task's
     * toString.
     */
    DownloadTaskException(DownloadTask task) {
        this(task.toString(), task.getError().cause);
        this.task = task;
    }
}
