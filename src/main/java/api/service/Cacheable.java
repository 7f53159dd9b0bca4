package api.service;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an API call whose result may be cached.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Cacheable {
}
