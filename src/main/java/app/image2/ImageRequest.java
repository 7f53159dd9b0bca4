/*
 * Shared type of every chain link, exposing the requested image id.
 */
package app.image2;

import com.dalnotix.commons.Abortable;

public interface ImageRequest extends Abortable {
    String getImageId();
}
