package com.dalnotix.commons;

import java.util.concurrent.Callable;

/** A unit of work that can be told to stop; call() does the work and gives its result. */
public interface Abortable<V> extends Callable<V> {
    void abort();

    boolean aborted();
}
