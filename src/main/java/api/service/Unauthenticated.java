package api.service;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an API call that should be performed without authentication.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Unauthenticated {
}
