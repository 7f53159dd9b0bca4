package com.dalnotix.android.utils;

/**
 * A container to hold a single value that can only be consumed once. It is assumed that
 * clients will only be interested in the value once, at most.
 *
 * @param <T> The type of value held in the box.
 */
public class OneShotValue<T> {
    private final T value;
    /**
     * A null value and an already consumed one both make takeValue return null.
     */
    private boolean consumed;

    public OneShotValue(T value) {
        this.value = value;
    }

    /**
     * Attempts to take the value from this object. Subsequent calls will return null.
     */
    public final T takeValue() {
        T outVal = null;
        if (!consumed) {
            consumed = true;
            outVal = value;
        }

        return outVal;
    }

    /**
     * Peeking does not consume, and it still returns the value after takeValue.
     */
    public final T peekValue() {
        return value;
    }
}
