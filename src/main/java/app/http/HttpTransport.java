package app.http;

/** Base class for an HTTP client */
public abstract class HttpTransport {
  /**
   * Subclasses carry out the request. The result is returned as a CompletableFuture.
   */
  public abstract java8.util.concurrent.CompletableFuture<HttpResponse> execute(HttpRequest request);
  
  /**
   * This starts a request builder without naming HttpRequest.
   */
  public static HttpRequest.Builder builder() { return HttpRequest.builder(); }
}
