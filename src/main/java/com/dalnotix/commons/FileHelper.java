package com.dalnotix.commons;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Deletes the app's files and folders: in the background on the given executor (delete, then
 * flush to wait for them) or at once (deleteRecursively).
 */
public class FileHelper {
    private final ExecutorService executor;
    private final List<Future<?>> pending = new ArrayList<>();

    public FileHelper(ExecutorService executor) {
        this.executor = executor;
    }

    /** Deletes the file or folder in the background. */
    public synchronized void delete(final File file) {
        pending.add(executor.submit(() -> {
            FileUtils.deleteRecursively(file);
            return null;
        }));
    }

    /** Deletes the file or folder now; a failure leaves what could not be deleted. */
    public void deleteRecursively(File file) {
        try {
            FileUtils.deleteRecursively(file);
        } catch (IOException ignored) {
        }
    }

    /** Forgets the background deletions that have finished. */
    public synchronized void refreshIndex() {
        for (Iterator<Future<?>> it = pending.iterator(); it.hasNext();) {
            if (it.next().isDone()) it.remove();
        }
    }

    /** Waits until every background deletion has finished. */
    public void flush() throws InterruptedException, ExecutionException {
        List<Future<?>> waiting;
        synchronized (this) {
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (Future<?> future : waiting) {
            future.get();
        }
    }
}
