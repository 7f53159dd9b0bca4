package app.http;

import java.io.InputStream;
import java.util.Objects;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

/** Response from an HTTP request */
public final class HttpResponse {
  private final int code;
  /**
   * This may be null when the response has no reply.
   */
  private final InputStream body;

  /** Creates a new response with given HTTP status {@code code} and the contents of {@code body} */
  public HttpResponse(int code, InputStream body) {
    // Only codes 100 to 599 are accepted. For example, 99 or 600 fail this check.
    Preconditions.checkArgument(code >= 100 && code <= 599, "Invalid HTTP status code");
    this.code = code;
    this.body = body;
  }
  
  /** If the response came with a reply, this contains the contents else null */
  public InputStream getBody() {
    return this.body;
  }

  /** HTTP status code */
  public int getCode() {
    return code;
  }
  
  @Override public boolean equals(Object other) {
    if(this == other) {
      return true;
    }

    if((other == null) || (getClass() != other.getClass())) {
      return false;
    }

    HttpResponse that = (HttpResponse)other;
    // The body is compared with the stream's own equals. Two streams with the same contents are
    // unequal unless their class defines equals.
    return Objects.equals(this.code, that.code) &&
        Objects.equals(this.body, that.body);
  }

  @Override public int hashCode() {
    return Objects.hash(this.code, this.body);
  }

  @Override public String toString() {
    return MoreObjects.toStringHelper(this).add("code", code).add("body", body).toString();
  }
}
