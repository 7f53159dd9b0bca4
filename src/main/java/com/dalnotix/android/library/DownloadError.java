/*
 * Immutable record of why a download failed: a numeric error code plus either the causing
 * throwable or an HTTP status with an API status, with unused parts left null or 0.
 */
package com.dalnotix.android.library;

import com.dalnotix.api.Response;

/**
 * Represents a download error.
 */
public class DownloadError {

	public final int errorCode;
	public final Throwable cause;
	public final int httpStatus;
	public final Response.Status apiStatus;

	DownloadError(int errorCode) {
		this.errorCode = errorCode;
		this.cause = null;
		this.httpStatus = 0;
		this.apiStatus = null;
	}

	@Override
  public String toString() {
	  StringBuilder builder = new StringBuilder();
	  builder.append("errorCode=").append(errorCode);
	  builder.append(", httpStatus=").append(httpStatus);
	  builder.append(", apiStatus=").append(apiStatus);
	  builder.append(", error=").append(cause);
	  return builder.toString();
  }

	DownloadError(int errorCode, Throwable cause) {
		this.errorCode = errorCode;
		this.cause = cause;
		this.httpStatus = 0;
		this.apiStatus = null;
	}

	/**
	 * Used for server responses. cause stays null here, so a DownloadTaskException built from a
	 * task holding this error has no cause.
	 */
	DownloadError(int errorCode, int httpStatus, Response.Status apiStatus) {
		this.errorCode = errorCode;
		this.cause = null;
		this.httpStatus = httpStatus;
		this.apiStatus = apiStatus;
	}
}
