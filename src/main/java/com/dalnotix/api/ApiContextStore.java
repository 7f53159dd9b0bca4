package com.dalnotix.api;

/**
 * A mechanism for storing an {@link ApiContext} in the app.
 */
public interface ApiContextStore {
    /**
     * Retrieves the stored {@link ApiContext}.
     *
     * @return the stored {@link ApiContext}.
     */
    ApiContext getApiContext();

    /**
     * Stores the given {@link ApiContext} as the latest state.
     *
     * @param context An {@link ApiContext} reflecting the latest state.
     */
    void setApiContext(ApiContext context);

    /**
     * @return <code>true</code> if the store can be used. Always <code>true</code> here.
     */
    default boolean isOperational() {
        // This default always reports the store as usable. A store that can be unavailable must
        // override it.
        return true;
    }
}
