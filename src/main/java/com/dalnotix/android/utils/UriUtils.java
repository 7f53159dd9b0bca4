/*
 * Builds content, book, page, base and API-root URI strings from the app's read endpoint,
 * prefixing the endpoint host with the site slug, and recognises page URIs. The app-based builders
 * return null instead of throwing when an input they need is missing. buildContentUri takes the
 * slug and endpoint directly and does no null checks.
 */
package com.dalnotix.android.utils;

import android.net.Uri;

import com.dalnotix.android.DalnotixApplication;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

public abstract class UriUtils {

    /**
     * appendEncodedPath inserts s9Isbn as given, so it must already be encoded. With slug s and
     * endpoint authority h, the result has authority s.h and path /a/c/<isbn>.
     */
    public static String buildContentUri(String s9Isbn, String domain, URI initialEndpoint) {
        Uri contentUri = new Uri.Builder()
            .scheme(initialEndpoint.getScheme())
            .authority(domain + "." + initialEndpoint.getAuthority())
            .appendPath("a")
            .appendPath("c")
            .appendEncodedPath(s9Isbn)
            .build();
        return contentUri.toString();
    }

    public static String buildBookUri(String isbn, DalnotixApplication app) {
        String domain = getSiteSlug(app);
        URI initialEndpoint = getEndpointUri(app);
        if (isbn == null || domain == null || initialEndpoint == null) {
            return null;
        }
        // Unlike the content URI, appendPath here percent-encodes the ISBN.
        Uri bookUri = new Uri.Builder()
            .scheme(initialEndpoint.getScheme())
            .authority(domain + "." + initialEndpoint.getAuthority())
            .appendPath("a")
            .appendPath("b")
            .appendPath(isbn)
            .build();
        return bookUri.toString();
    }

    public static String buildPageUri(String s9Isbn, String pageId, DalnotixApplication app) {
        String domain = getSiteSlug(app);
        URI initialEndpoint = getEndpointUri(app);
        if (s9Isbn == null || domain == null || initialEndpoint == null) {
            return null;
        }
        // The path a/b/<isbn>/p/<pageId> is the shape that isPageUri accepts.
        Uri pageUri = new Uri.Builder()
            .scheme(initialEndpoint.getScheme())
            .authority(domain + "." + initialEndpoint.getAuthority())
            .appendPath("a")
            .appendPath("b")
            .appendPath(s9Isbn)
            .appendPath("p")
            .appendPath(pageId)
            .build();
        return pageUri.toString();
    }

    public static String buildBaseUri(DalnotixApplication app) {
        String domain = getSiteSlug(app);
        URI initialEndpoint = getEndpointUri(app);
        if (domain == null || initialEndpoint == null) {
            return null;
        }
        Uri baseUri = new Uri.Builder()
                .scheme(initialEndpoint.getScheme())
                .authority(domain + "." + initialEndpoint.getAuthority())
                .appendPath("a")
                .build();
        return baseUri.toString();
    }

    public static String buildApiRootUri(DalnotixApplication app) {
        URI initialEndpoint = getEndpointUri(app);
        // The API root keeps the bare endpoint authority with no site slug, so it does not need an
        // axis.
        return initialEndpoint == null ? null : new Uri.Builder()
            .scheme(initialEndpoint.getScheme())
            .authority(initialEndpoint.getAuthority())
            .appendPath("a")
            .build().toString();
    }

    private static URI getEndpointUri(DalnotixApplication app) {
        // A null API context yields null, which the builders turn into a null result.
        return app.getApiContext() != null ? app.getApiContext().getEndpoint().readEndpoint : null;
    }

    /**
     * Returns null when there is no axis or the axis has no site.
     */
    private static String getSiteSlug(DalnotixApplication app) {
        if (app.getAxisManager().getAxis() != null &&
                app.getAxisManager().getAxis().site != null) {
            return app.getAxisManager().getAxis().site.slug;
        }
        return null;
    }

    public static boolean containsFlag(HashMap<String, ?> pageData) {
        // True only for a non-null map that contains the key "c"; the value itself is not
        // inspected.
        return (pageData != null && !pageData.isEmpty() && pageData.containsKey("c"));
    }

    public static boolean isPageUri(String domain, Uri uri) {
        // Only https counts, so the same page over http is rejected.
        if (!"https".equals(uri.getScheme())) {
            return false;
        }
        // split takes a regex, so the dot is escaped to split on literal dots.
        String[] hostComponents = uri.getAuthority() == null ? null : uri.getAuthority().split("\\.");

        // We expect 4 host components, starting with our domain and "read" (or "read-testing").
        if (hostComponents == null || hostComponents.length != 4) {
            return false;
        }

        // A host such as s.read.h1.h2 passes when s equals domain; a null domain rejects every
        // URI.
        if (domain == null || !domain.equals(hostComponents[0])){
            return false;
        }

        if (!hostComponents[1].equals("read") && !hostComponents[1].equals("read-testing")) {
            return false;
        }

        // Five segments are required because index 3 must be p and index 4 holds the page id.
        // Segments 2 and 4 are not checked.
        List<String> paths = uri.getPathSegments();
        // Make sure we have enough path segments for a page uri.
        if (paths.size() < 5) {
            return false;
        }

        if (!"a".equals(paths.get(0))) {
            return false;
        }

        if (!"b".equals(paths.get(1))) {
            return false;
        }

        if (!"p".equals(paths.get(3))) {
            return false;
        }

        return true;
    }
}
