/*
 * Exposes the single R.mipmap ID, ic_launcher, as a static int.
 */
package app.resources;

import com.dalnotix.android.axis.R;

public abstract class MipmapResources {
  public static final int ic_launcher = R.mipmap.ic_launcher;
}
