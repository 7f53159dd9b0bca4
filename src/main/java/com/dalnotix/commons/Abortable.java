package com.dalnotix.commons;

import java.util.concurrent.Callable;

/** A unit of work that can be told to stop; call() reports whether it finished. */
public interface Abortable extends Callable<Boolean> {
    void abort();

    boolean aborted();
}
