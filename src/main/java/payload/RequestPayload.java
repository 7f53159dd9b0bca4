package payload;

import java.util.HashMap;

/** A JSON body of named values (PUT /accounts/{id}). */
public class RequestPayload extends HashMap<String, Object> {
}
