package app.http;

/** Body of an HTTP request */
public abstract class HttpConstants {

  /**
   * toString gives the MIME string, so JSON prints "application/json" rather than "JSON".
   */
  public enum MediaType2 {
    JSON("application/json"),
    MULTI_PART("multipart/form-data"),
    ;

    /** The mime type contents of this enum */
    @Override public String toString() {
      return value;
    }

    private MediaType2(final String value) {
      this.value = value;
    }

    private final String value;
  }
}
