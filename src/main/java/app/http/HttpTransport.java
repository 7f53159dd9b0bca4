package app.http;

/** Base class for an HTTP client */
public abstract class HttpTransport {
  /**
   * Subclasses carry out the request. The result is returned as b_2.
   */
  public abstract java8.util.concurrent.b_2 execute(HttpRequest request);
  
  /**
   * This starts a request builder without naming HttpRequest.
   */
  public static HttpRequest.Builder builder() { return HttpRequest.builder(); }
}
