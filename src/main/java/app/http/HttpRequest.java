package app.http;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Objects;

import com.dalnotix.s9object.AccessToken;

import com.google.common.base.MoreObjects;

/**
 * A request is immutable once built. Equality covers token, url and method.
 */
public final class HttpRequest {
  /** Supported HTTP methods */
  public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
  }

  /**
   * Mutable builder for making {@link HttpRequest} instances. Configure the fields you want and
   * build to construct a new request.
   */
  public static final class Builder {
    private URI uri;
    /**
     * This stays null unless useGet is called.
     */
    private HttpMethod method;
    private AccessToken token;
    private StringBuilder query;

    public HttpRequest build() throws MalformedURLException, URISyntaxException {
      // fromUrl must run first, since uri and query are only set there. The fragment is dropped.
      // The multi-argument URI constructor quotes illegal characters and every '%', so query
      // values must be passed unencoded.
      uri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), query.toString(), null);
      return new HttpRequest(this);
    }

    /** Use the HTTP GET method */
    public Builder useGet() {
      method = HttpMethod.GET;
      return this;
    }

    /** Set the access token for the request */
    public Builder setToken(AccessToken token) {
      this.token = token;
      return this;
    }

    /** Initialize this builder with all the settings from {@code url} */
    public Builder fromUrl(URL url) throws URISyntaxException {
      // getQuery returns the decoded query, which fits build re-quoting it.
      uri = url.toURI();
      if(uri.getQuery() != null) {
        query = new StringBuilder(uri.getQuery());
      }
      else {
        // With no query the builder starts empty, so the first added parameter gets no leading
        // '&'.
        query = new StringBuilder();
      }

      return this;
    }

    public Builder addQueryParam(String key, String value) {
      // Separators only go between parameters. For example, "a=1" plus ("b","2") becomes
      // "a=1&b=2".
      if(query.length() > 0) {
        query.append('&');
      }

      query.append(key).append('=').append(value);
      return this;
    }
  }

  public static Builder builder() { return new Builder(); }

  private final URL url;
  private final HttpMethod method;
  private final AccessToken token;

  /** URL that the request will be sent to */
  public URL getUrl() { return url; }

  /** Method (GET, POST, etc.) that will be used to handle the request */
  public HttpMethod getMethod() { return method; }

  /** Access token to use to authorize the HTTP request */
  public AccessToken getToken() { return token; }

  /** Body content of the request, maybe null */
  public HttpConstants getBody() { return null; }

  private HttpRequest(Builder builder) throws MalformedURLException {
    this.token = builder.token;
    // This throws MalformedURLException when no handler exists for the URI's scheme.
    this.url = builder.uri.toURL();
    this.method = builder.method;
  }

  @Override public boolean equals(Object other) {
    if(this == other) {
      return true;
    }

    if((other == null) || (getClass() != other.getClass())) {
      return false;
    }

    HttpRequest that = (HttpRequest) other;
    return Objects.equals(this.token, that.token) &&
           Objects.equals(this.url, that.url) &&
           Objects.equals(this.method, that.method);
  }

  @Override public int hashCode() {
    return Objects.hash(this.token, this.url, this.method, this.getBody());
  }

  @Override public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("token", token)
        .add("url", url)
        .add("method", method)
        .add("body", getBody())
        .toString();
  }
}
