package com.dalnotix.api;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts video source strings into a request path or a direct {@link java.net.URI}.
 */
public class VideoUriHelper {

    private final static VideoUriHelper instance = new VideoUriHelper();
    private static final Pattern videoUrlRegEx = Pattern.compile("x-s9-video:\\/\\/\\/([0-9\\.A-Za-z_ ]+?)\\/([0-9\\.A-Za-z_ ]+?)\\/video\\.m3u8");

    private VideoUriHelper() {
    }

    public static VideoSource videoSrcToUri(String videoSrc) {

        // A null videoSrc makes matcher throw NullPointerException.
        Matcher m = videoUrlRegEx.matcher(videoSrc);
        if (!m.matches()) {
            // An x-s9-video url must match the pattern; any other source is used as a direct URI.
            if (videoSrc.startsWith("x-s9-video:")) {
                throw new IllegalArgumentException("Invalid video url format: " + videoSrc);
            }

            try {
                // Any other string that parses as a URI, including a relative one, becomes a
                // direct URI.
                return new VideoSource(new URI(videoSrc));
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException("Invalid video url format: " + videoSrc, e);
            }
        }

        String videoBundleId = m.group(1);
        if (videoBundleId != null) {
            videoBundleId = videoBundleId.trim();
        }
        String videoFileId = m.group(2);
        if (videoFileId != null) {
            videoFileId = videoFileId.trim();
        }
        String videoRequestPath = "/encodedvideos/" + videoBundleId + "/" + videoFileId;
        return new VideoSource(videoRequestPath);
    }

    /**
     * Holds either the request path of a video asset
     * or a direct {@link java.net.URI} to the video.
     */
    public static class VideoSource {

        /**
         * Nullable.
         */
        public final String videoRequestPath;
        /**
         * Nullable.
         */
        public final URI directVideoUri;

        public VideoSource(URI directVideoUri) {
            this.directVideoUri = directVideoUri;
            this.videoRequestPath = null;
        }

        public VideoSource(String videoRequestPath) {
            this.directVideoUri = null;
            this.videoRequestPath = videoRequestPath;
        }
    }
}
