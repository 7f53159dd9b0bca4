// Stand-in for Firebase Functions' FirebaseFunctionsException (see FirebaseFunctions).
package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

public class FirebaseFunctionsException extends FirebaseException {
    /**
     * This stub has only NOT_FOUND; Firebase's enum holds many more codes.
     */
    public enum Code { NOT_FOUND }

    private final Code code;
    private final Object details;

    FirebaseFunctionsException(String message, Code code, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public Code getCode() {
        return code;
    }

    public Object getDetails() {
        return details;
    }
}
