package api.service;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an API call that, on an authentication error, is reported to the client's auth error observers.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReauthRequiredAnnotation {
}
