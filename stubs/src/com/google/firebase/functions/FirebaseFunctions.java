// Stand-in for Firebase Functions (not served by the registry): a callable answers with the data
// that this stand-in holds for its name, or fails with NOT_FOUND.
package com.google.firebase.functions;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFunctions {
    private static FirebaseFunctions instance;

    final Map<String, Object> results = new HashMap<>();

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) instance = new FirebaseFunctions();
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    /** Stand-in only: the data that the named callable answers with. */
    public synchronized void setCallableResult(String name, Object data) {
        results.put(name, data);
    }
}
