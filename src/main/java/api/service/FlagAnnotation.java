package api.service;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an API call that sends the client's feature flags.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FlagAnnotation {
}
