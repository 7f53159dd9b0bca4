// Stand-in for Firebase Functions' HttpsCallableReference (see FirebaseFunctions).
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HttpsCallableReference {
    private final FirebaseFunctions functions;
    private final String name;

    HttpsCallableReference(FirebaseFunctions functions, String name) {
        this.functions = functions;
        this.name = name;
    }

    /**
     * Unlike Firebase's, this stub has no call(data) that sends arguments to the function.
     */
    public Task<HttpsCallableResult> call() {
        synchronized (functions) {
            if (!functions.results.containsKey(name)) {
                return Tasks.forException(new FirebaseFunctionsException(
                        "Function not found: " + name, FirebaseFunctionsException.Code.NOT_FOUND, null));
            }
            return Tasks.forResult(new HttpsCallableResult(functions.results.get(name)));
        }
    }
}
