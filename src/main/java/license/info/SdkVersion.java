package license.info;

public abstract class SdkVersion {

  /**
   * Fetches the version of the runtime library if available.
   *
   * @return The version string. If no version can be found, will return null.
   */
  public static String getVersion() {
    // Callers must handle null. Only NoClassDefFoundError is caught, so other failures still
    // propagate.
    try {
      return runtime.RuntimeVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      // Runtime library not on the classpath.
      return null;
    }
  }
}
