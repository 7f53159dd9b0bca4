package api.service;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an API call that is never retried after a failure.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NoRetryAnnotation {
}
