package com.dalnotix.android.utils;

import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Xml;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.s9ml.FilenameEmitter;
import com.dalnotix.android.s9ml.Parser;
import com.dalnotix.android.s9ml.Parsers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.text.BreakIterator;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.drm.Crypto;
import app.drm.DrmFile;
import com.google.gson.Gson;
import app.sync.CsoMapper;

/**
 * Static utility methods for processing HTML resources
 */
public abstract class HtmlUtils {

    private static final String LOG_TAG = HtmlUtils.class.getSimpleName();

    public static class HtmlRewriteOptions {
        public double fontSizeMultiplier = 1.1;
        public boolean useCustomFonts = true;
        public boolean highlightsEnabled = false;
        public boolean audioEnabled = false;
        public boolean forceGpuTransform;
        public String searchTerm;
        public boolean boldSearchHighlight;
        public CsoMapper.Partition syncState;
        public String extraScript;
    }

    // assets/fonts/fonts.css
    private static final String kStyle_Matches_fontsCss =
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"//appassets.androidplatform.net/assets/fonts/fonts.css\" />";

    // assets/readerjs/reader.css
    private static final String kStyle_Matches_readerCss =
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"//appassets.androidplatform.net/assets/readerjs/reader.css\" />";

    // assets/readerjs/reader.js
    private static final String kScript_Matches_readerJs =
            "<script type=\"text/javascript\" src=\"//appassets.androidplatform.net/assets/readerjs/reader.js\"></script>";

    // used when highlights are enabled
    private static final String kStyle_Matches_highlightCss =
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"//appassets.androidplatform.net/assets/css/highlight.css\" />";

    /**
     * Creates the Reader specific HTML by applying modifications to the base HTML identified by the
     * given inputStream.
     *
     * @param inputStream the stream containing the base HTML to inject modifications into
     * @throws IOException when there is I/O interruption while reading
     */
    public static byte[] buildReaderHtml(InputStream inputStream, HtmlRewriteOptions htmlRewriteOptions,
                                         Locale systemLocale, boolean bSearchRegEx) throws IOException {

        if (htmlRewriteOptions == null) {
            throw new AssertionError("HTML rewrite parameter must not be null");
        }

        // inputStream -> inputBytes
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int n;
        final byte[] readBuffer = new byte[32 * 1024];

        while (-1 != (n = inputStream.read(readBuffer))) {
            byteArrayOutputStream.write(readBuffer, 0, n);
        }
        inputStream.close();

        byte[] inputBytes = byteArrayOutputStream.toByteArray();

        // inputBytes -> unmodifiedHtml
        String unmodifiedHtml = new String(inputBytes, "UTF-8"); // UTF-8 is the standard

        // building patch
        StringBuilder patch = new StringBuilder();

        // viewport info
        patch.append("<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");

        // append our typeface stylesheet
        if (htmlRewriteOptions.useCustomFonts) {
            patch.append(kStyle_Matches_fontsCss);
        }

        // append our reader stylesheet
        patch.append(kStyle_Matches_readerCss);

        // when highlights are enabled include highlight.css, otherwise disable text selection
        if (htmlRewriteOptions.highlightsEnabled) {
            patch.append(kStyle_Matches_highlightCss);
        } else {
            // disable the Android system's text selection
            patch.append("<style type=\"text/css\">* { -webkit-user-select: none; }</style>");
        }

        // some globals requested by native
        {
            final Gson db = CsoMapper.buildDatabase();

            String syncObjectsJson = "[]";
            String syncGlobalObjectsJson = "[]";
            if (htmlRewriteOptions.syncState != null) {
                if (htmlRewriteOptions.syncState.withObject != null) {
                    syncObjectsJson = db.toJson(htmlRewriteOptions.syncState.withObject);
                }

                if (htmlRewriteOptions.syncState.rootOnly != null) {
                    syncGlobalObjectsJson = db.toJson(htmlRewriteOptions.syncState.rootOnly);
                }
            }

            patch.append("<script type=\"text/javascript\">")
                    .append("window.SystemConfig = {")
                        .append("fontSizeMultiplier:\"")
                        .append(htmlRewriteOptions.fontSizeMultiplier)
                        .append("\"")
                        .append(",")
                        .append("sync:")
                        .append(syncObjectsJson)
                        .append(",")
                        .append("syncGlobal:")
                        .append(syncGlobalObjectsJson)
                    .append("};")
                    .append("</script>");
        }

        // add audio.js when enabled
        if (htmlRewriteOptions.audioEnabled) {
            patch.append("<script type=\"text/javascript\" src=\"//appassets.androidplatform.net/assets/audio/audio.js\"></script>");
        }

        // add Margin.js and Highlighter.js when highlights are enabled
        if (htmlRewriteOptions.highlightsEnabled) {
            patch.append("<script type=\"text/javascript\" src=\"//appassets.androidplatform.net/assets/notes_and_highlights/Margin.js\"></script>");
            patch.append("<script type=\"text/javascript\" src=\"//appassets.androidplatform.net/assets/notes_and_highlights/Highlighter.js\"></script>");
        }

        // append our reader script
        patch.append(kScript_Matches_readerJs);

        // designate whether page numbers should be shown
        patch.append("<script type=\"text/javascript\">")
                .append("window.addEventListener('load', function() { ")
                .append("var pn = JSON.parse(s9android.performNativeMethod(JSON.stringify({")
                .append(" method: 'should_show_page_number', arguments: [] }))); ")
                .append("System.androidTrigger('-1', 'page_numbers', pn); });")
                .append("</script>");

        // if we are forcing a GPU transform
        patch.append("<style type=\"text/css\">html { text-rendering:auto; }</style>");
        if (htmlRewriteOptions.forceGpuTransform) {
            patch.append("<style type=\"text/css\">html { -webkit-transform: translate3d(0,0,0) !important; }</style>");
        }

        // enable text selection in <textarea> and <input>
        patch.append("<style type=\"text/css\">textarea, input { -webkit-user-select: text; }</style>");

        // add in extra JavaScript when present
        if (htmlRewriteOptions.extraScript != null) {
            patch.append("<script>" + htmlRewriteOptions.extraScript + "</script>");
        }

        patch.append("</head>");
        String patchedHtml = unmodifiedHtml.replace("</head>", patch.toString());

        // search term support
        if (htmlRewriteOptions.searchTerm != null) {
            Pattern pattern = Pattern.compile("<body.*?>.*</body>", Pattern.DOTALL | Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(patchedHtml);
            StringBuffer buffer = new StringBuffer();
            boolean found = matcher.find();

            if (found) {
                String bodyContent = matcher.group(0);
                String escapedReplacement = Matcher.quoteReplacement(highlightSearchTerm(
                        bodyContent, htmlRewriteOptions.searchTerm, systemLocale, bSearchRegEx,
                        htmlRewriteOptions.boldSearchHighlight));

                matcher.appendReplacement(buffer, escapedReplacement);
            }

            matcher.appendTail(buffer);
            patchedHtml = buffer.toString();
        }

        // disable iframe sandbox
        else {
            String iframeRegex = "(<iframe.*?)(\\ssandbox=\".*?\")(.*?>)";
            Pattern pattern = Pattern.compile(iframeRegex, Pattern.DOTALL | Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(patchedHtml);

            if (matcher.find()) {
                StringBuffer buffer = new StringBuffer();
                matcher.appendReplacement(buffer, "$1$3");

                while (matcher.find()) {
                    matcher.appendReplacement(buffer, "$1$3");
                }
                matcher.appendTail(buffer);
                patchedHtml = buffer.toString();
            }
        }

        // patchedHtml -> return
        return patchedHtml.getBytes("UTF-8");
    }


    /**
     * Adds font.css and reader.css references to the given inputStream for optionally
     * serving the bundled font sheet
     *
     * @param inputStream the stream containing the base HTML to inject modifications into
     * @throws IOException when there is I/O interruption while reading
     */
    public static byte[] buildReaderHtmlWithFonts(InputStream inputStream, boolean useFonts) throws IOException {
        HtmlRewriteOptions p = new HtmlRewriteOptions();
        p.useCustomFonts = useFonts;
        return buildReaderHtml(inputStream, p, Locale.getDefault(), false);
    }

    /**
     * Callback for failed decryption.
     */
    public interface DecryptionCallback {
        /**
         * This method is invoked if decryption fails
         */
        void onFailure();
    }

    private static String escapeHtmlAttribute(String attribute) {
        return attribute.replaceAll("&", "&amp;")
                .replaceAll("\'", "&apos;")
                .replaceAll("\"", "&quot;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;");
    }

    /**
     * Escapes the markup characters of text that the parser decoded. '&' stays, as the relaxed
     * parser leaves named entities such as &nbsp; undecoded; script and style text is raw in HTML.
     */
    private static String escapeText(String text, boolean rawText) {
        return rawText ? text : text.replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Returns an InputStream over the given DrmFile's contents after attempting to
     * decrypt the file, if needed. If the file isn't encrypted this method initializes the
     * InputStream using the default (unencrypted) method on DrmFile. Returns null if the
     * content key can't be decrypted, the file's signature can't be verified, or the
     * decrypting stream can't be opened.
     *
     * @param file          the DrmFile whose contents are encrypted
     * @param contentKey    the encrypted key that will be used to decrypt the contents
     * @param base64Iv      the iv used to decrypt the content key
     * @param failureCallback     optional callback for when decryption operations fail, clients OK with a null return
     *                      can pass null.
     * @return an InputStream over the decrypted contents of the file
     */
    public static InputStream openDecryptedStream(final DrmFile file, String contentKey,
                 String base64Iv, final DecryptionCallback failureCallback) {

        if (!file.isAvailable()) {
            File fileObj = file.getFile();
            if (fileObj == null || !fileObj.exists()) {
                Exception bug = new Exception("Missing file: " + (fileObj == null ? "<null>" : fileObj.getAbsolutePath()));
                FirebaseCrashlytics.getInstance().recordException(bug);
            } else if (fileObj.isDirectory()) {
                Exception bug = new Exception("DrmFile has directory as backingFile: " + fileObj.getAbsolutePath());
                FirebaseCrashlytics.getInstance().recordException(bug);
            }
            return null;
        }

        InputStream decryptedRawStream = null;

        if (file.hasEncryptedFile()) {
            // resolve the content key before decrypting
            byte[] unencryptedKey;
            if (null == (unencryptedKey = Crypto.decrypt(base64Iv, contentKey))) {
                if (failureCallback != null) {
                    failureCallback.onFailure();
                }
                return null;
            }

            if (!file.verifySignature(unencryptedKey)) {
                if (failureCallback != null) {
                    failureCallback.onFailure();
                }
                return null;
            }

            try {
                decryptedRawStream = file.openDecryptedStream(unencryptedKey);
            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                // leave the stream null
            }

        } else {
            decryptedRawStream = file.openBaseStream();
        }

        return decryptedRawStream;
    }

    /**
     * Obtain an Exhibit URI from a root exhibit directory (the directory that contains the
     * <FOLDER-NAME>.s9ml file).
     *
     * @param exhibitRoot the exhibit's root directory.
     * @return a file URI representing the exhibit
     */
    private static Uri findExhibitUri(File exhibitRoot) throws IOException, XmlPullParserException {
        final String exhibitFileName = exhibitRoot.getName() + ".s9ml";
        final File exhibitFile = new File(exhibitRoot, exhibitFileName);

        if (!exhibitFile.exists()) {
            throw new FileNotFoundException("Exhibit file not found");
        }

        final Parser parser = Parsers.readingParser();
        final FilenameEmitter emitter = new FilenameEmitter();
        parser.parseXml(exhibitFile, emitter);

        String htmlFilename = emitter.getFilename();
        Uri exhibitUri = null;

        if (htmlFilename != null) {
            exhibitUri = Uri.fromFile(new File(exhibitRoot, htmlFilename));
        }

        return exhibitUri;
    }

    /**
     * Obtain an exhibit's local file URI string.
     *
     * @param exhibitRoot the directory that contains the exhibit directories
     * @param exhibitId   the exhibit's identifier
     * @return the local file URI string
     */
    public static String getExhibitUriString(File exhibitRoot, String exhibitId)
            throws IOException, XmlPullParserException {

        Uri exhibitUri = findExhibitUri(new File(exhibitRoot, exhibitId));
        if (exhibitUri != null) {
            return exhibitUri.toString();
        } else {
            return null;
        }
    }

    /**
     * Obtain the HTTPS content URI for the given exhibit inside the given directory.
     *
     * @param exhibitRoot the directory that contains the exhibit directories
     * @param exhibitId   the exhibit's identifier
     * @param hostname    the host name to use as the URL authority
     * @return the HTTPS content URI of the exhibit
     */
    public static Uri getExhibitContentUri(File exhibitRoot, String exhibitId, String hostname)
            throws IOException, XmlPullParserException {

        Uri exhibitUri = findExhibitUri(new File(exhibitRoot, exhibitId));
        if (exhibitUri != null) {
            return buildHttpsContentUri(exhibitUri, hostname);
        } else {
            return null;
        }
    }

    /**
     * Removes text from before "dalnotix-content", so that only the part starting at
     * "dalnotix-content" is referenced. Returns null if it isn't present.
     */
    public static String trimToDalnotixContent(String originalUrl, String topicFileName) {
        String DALNOTIX_CONTENT = "dalnotix-content";
        int dalnotixContentIndex = originalUrl.indexOf(DALNOTIX_CONTENT);
        if (dalnotixContentIndex != -1)
            return originalUrl.substring(dalnotixContentIndex);
        else
            return null;
    }

    /**
     * URLSpan that draws its link without an underline.
     */
    private static class URLSpanNoUnderline extends URLSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        protected URLSpanNoUnderline() {
            super((String) null);
        }
    }

    /**
     * Build an https URL from the path of the given URL starting at "dalnotix-content".
     */
    public static Uri buildHttpsContentUri(Uri baseUrl, String host) {
        List<String> pathSegments = baseUrl.getPathSegments();
        if (pathSegments.contains("dalnotix-content")) {
            int inkIdx = pathSegments.indexOf("dalnotix-content");
            if (inkIdx == -1)
                return null;

            List<String> dalnotixPaths = pathSegments.subList(inkIdx, pathSegments.size());
            Uri.Builder pathBuilder = new Uri.Builder();
            for (String path: dalnotixPaths)
                pathBuilder.appendPath(path);
            String filePath = pathBuilder.build().getPath();

            return baseUrl.buildUpon().scheme("https").authority(host).path(filePath).build();
        }
        else {
            return null;
        }
    }

    /**
     * Processes the parser's current text, finds words that match pattern and wraps matched
     * word tokens in mark tags <mark class="s9-searchterm ...> WORD </mark>. The locale is used
     * to identify word boundaries.
     *
     * @param b strbuilder that is used to build highlighted word document
     * @param parser XML pull parser
     * @param pattern word pattern to match
     * @param locale system locale
     * @param markTag HTML mark tag
     * @return built word matching document
     */
    private static StringBuilder highlightWords(StringBuilder b, XmlPullParser parser,
                                                Pattern pattern, Locale locale, String markTag, boolean rawText) {
        String text = parser.getText();
        int len = text.length();
        BreakIterator boundary = BreakIterator.getWordInstance(locale);

        boundary.setText(text);
        char lastChar = '\0';
        int lastStart = boundary.first();

        if (lastStart < len)
            lastChar = text.charAt(lastStart);

        // end of the text already written to the builder
        int written = 0;

        for (int currStart = boundary.next(); currStart != BreakIterator.DONE; currStart = boundary.next()) {
            char currChar = '\0';
            if (currStart < len)
                currChar = text.charAt(currStart);

            if (lastChar == '$') {
                if (Character.isDigit(currChar))
                    continue;
            } else if ((currChar == '-') && Character.isLetterOrDigit(lastChar)) {

                // hyphen followed by a letter or digit: keep the hyphenated word together
                if ((currStart + 1) < len &&
                        Character.isLetterOrDigit(text.charAt(currStart + 1))) {

                    boundary.next();
                    continue;
                }
            }

            if (!Character.isWhitespace(lastChar)) {
                String searchWord = text.substring(lastStart, currStart);
                String phrase = searchWord;

                if (Character.isLetter(lastChar))
                    phrase = TextNormalizer.normalize(searchWord);

                if (pattern.matcher(phrase).matches()) {
                    b.append(escapeText(text.substring(written, lastStart), rawText));
                    b.append(markTag);
                    b.append(escapeText(searchWord, rawText));
                    b.append("</mark>");
                    written = currStart;
                }
            }
            lastStart = currStart;
            lastChar = currChar;
        }
        b.append(escapeText(text.substring(written, text.length()), rawText));
        return b;
    }

    /**
     * Processes the parser's current text, finds regex matches and wraps matched word
     * tokens in mark tags <mark class="s9-searchterm ...> WORD </mark>.
     *
     * @param stringBuilder strbuilder that is used to build highlighted word document
     * @param parser XML pull parser
     * @param pattern word pattern to match
     * @param markTag searchTerm HTML tag
     * @return built word matching document
     */
    private static StringBuilder highlightRegexMatches(StringBuilder stringBuilder,
                                                       XmlPullParser parser, Pattern pattern, String markTag,
                                                       boolean rawText) {
        String text = parser.getText();
        Matcher matcher = pattern.matcher(text);
        int written = 0;
        while (matcher.find()) {
            stringBuilder.append(escapeText(text.substring(written, matcher.start()), rawText))
                    .append(markTag).append(escapeText(matcher.group(), rawText)).append("</mark>");
            written = matcher.end();
        }
        return stringBuilder.append(escapeText(text.substring(written), rawText));
    }

    /**
     * Helper method to search term support. This method gets the source HTML (string) and search
     * term, parses the source with an XmlPullParser and wraps all matching terms in its text
     * with search term marker HTML tags. The sandbox attribute of iframes is dropped. On any
     * error the source is returned unchanged.
     *
     * @param xmlString source HTML
     * @param term      word pattern to match
     * @param locale     system locale
     * @param bRegExSearch whether search term is RegEx
     * @param bBoldSearchHighlight whether the highlighted search term is shown bold
     *
     * @return the updated HTML
     */
    private static String highlightSearchTerm(String xmlString, String term, Locale locale,
                                              boolean bRegExSearch, boolean bBoldSearchHighlight) {

        Pattern wordPattern;
        Pattern regExPattern;

        try {
            // make search case insensitive in the pattern for word search
            wordPattern = Pattern.compile(term, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            regExPattern = Pattern.compile(term);

            StringBuilder buffer = new StringBuilder();
            StringReader sr = new StringReader(xmlString);
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature(Xml.FEATURE_RELAXED, true);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(sr);
            String searchTermMark;
            if (bBoldSearchHighlight)
                searchTermMark = "<mark class=\"s9-searchterm s9-visible s9-boldtext\">";            // with bold
            else
                searchTermMark = "<mark class=\"s9-searchterm s9-visible\">";            // without bold
            boolean rawText = false;

            while (true) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                switch (eventType) {
                    case XmlPullParser.TEXT:

                        if (!bRegExSearch) {
                            buffer = highlightWords(buffer, parser, wordPattern, locale, searchTermMark, rawText);
                        } else {
                            buffer = highlightRegexMatches(buffer, parser, regExPattern, searchTermMark, rawText);
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        String eName = parser.getName();
                        rawText = eName.equals("script") || eName.equals("style");
                        boolean bIFrameTag = eName.equals("iframe");
                        int attrs = parser.getAttributeCount();
                        buffer.append("<").append(eName);
                        if (attrs > 0) {
                            buffer.append(" ");
                            for (int ad = 0; ad < attrs; ++ad) {
                                String attName = parser.getAttributeName(ad);
                                // remove iframe sandbox
                                if (bIFrameTag && attName.equals("sandbox"))
                                    continue;

                                buffer.append(attName).append("=\"")
                                        .append(escapeHtmlAttribute(parser.getAttributeValue(ad)))
                                        .append("\"");
                                if ((ad + 1) < attrs)
                                    buffer.append(" ");
                            }
                        }
                        buffer.append(">");
                        break;
                    case XmlPullParser.END_TAG:
                        buffer.append("</" + parser.getName() + ">");
                        rawText = false;
                }
            }
            return buffer.toString();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error highlighting search term", e);
            return xmlString;
        }
    }

    static final StringBuilder builder = new StringBuilder();
    static final Formatter formatter = new Formatter(builder, Locale.getDefault());

    /**
     * A replacement for Html.fromHtml that changes sub/superscripts into smaller text
     * @see Html#fromHtml(String)
     */
    public static Spanned fromHtml(String source) {
        // Null input gives null, not an empty Spanned.
        if (source == null) {
            return null;
        }

        Spanned spanned = Html.fromHtml(source);

        // Non-Spannable results are returned without the size change.
        if (spanned instanceof Spannable) {
            Spannable ssb = (Spannable)spanned;

            shrinkSpans(ssb, SubscriptSpan.class);
            shrinkSpans(ssb, SuperscriptSpan.class);
        }

        return spanned;
    }


    private static void shrinkSpans(Spannable spannable, Class clazz) {
        Object[] spans = spannable.getSpans(0, spannable.length(), clazz);

        for (Object span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);

            // The sub/superscript span is kept, and a 0.6 relative size is added over the same
            // range.
            spannable.setSpan(new RelativeSizeSpan(0.6f), start, end, 0);
        }
    }
}
