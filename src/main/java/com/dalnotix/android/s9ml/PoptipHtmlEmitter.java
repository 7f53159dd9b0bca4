/*
 * Turns a poptip XML fragment into an HTML string by acting as the emitter for the poptip grammar.
 * convertPartialPoptipToHtml wraps the fragment in an XML declaration and a poptip root, parses it
 * with Parsers.poptipParser and returns the built HTML, or null when parsing fails. During the
 * parse, title text becomes a header at the very front, and text content becomes paragraphs in
 * which em-sized img attributes turn into inline styles. img and linkgroup children are backed by
 * small classes that each append their own markup. Apart from the header, output order follows the
 * order in which the parser delivers content.
 */
package com.dalnotix.android.s9ml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public class PoptipHtmlEmitter implements Emitter {

    static final String UTF_8_ENCODING = "UTF-8";

    /**
     * Accumulates HTML in delivery order; only the title header is inserted at the front.
     */
    StringBuilder mStringBuilder;

    public PoptipHtmlEmitter() {
        mStringBuilder = new StringBuilder();
    }

    public String getHtml() {
        return mStringBuilder.toString();
    }

    @Override
    public Emitter newChild(String tagName) {
        // Only img and linkgroup get child emitters, each a ReflectionObjectEmitter over a fresh
        // HtmlElement object; any other child tag ends in AssertionError.
        if (tagName.equals("img")) {
            Img img = new Img();
            ReflectionObjectEmitter imgEmitter = new ReflectionObjectEmitter(img);
            return imgEmitter;
        } else if (tagName.equals("linkgroup")) {
            LinkGroup linkGroup = new LinkGroup();
            ReflectionObjectEmitter linkGroupEmitter = new ReflectionObjectEmitter(linkGroup);
            return linkGroupEmitter;
        } else {
            throw new AssertionError("Unsupported tag: " + tagName + ", please check " +
                    "if the tag has slipped into the grammar");
        }
    }

    @Override
    public void passThrough(String passthroughTag) {
        // Do nothing
    }

    @Override
    public void addSingleChild(String tagName, Emitter elementEmitter) {

    }


    @Override
    public void addOneOrMoreChildren(String tagName, Emitter elementEmitter) {
        // The child must be a ReflectionObjectEmitter wrapping an HtmlElement, which writes its
        // markup into the shared builder right away, after everything appended so far.
        if (elementEmitter instanceof ReflectionObjectEmitter == false) {
            throw new AssertionError("Type error");
        }
        ReflectionObjectEmitter reflectionObjectEmitter = (ReflectionObjectEmitter) elementEmitter;
        Object object = reflectionObjectEmitter.getObject();
        if (object instanceof HtmlElement == false) {
            throw new AssertionError("Type error");
        }
        HtmlElement htmlElement = (HtmlElement) object;
        htmlElement.addToHtml(mStringBuilder);
    }

    @Override
    public void appendText(String tagName, String text) {
        if (tagName.equals("title")) {
            // Inserting at 0 puts the header before content already appended; a second title would
            // go in front of the first.
            mStringBuilder.insert(0, "<header>" + text + "</header>");
        }
        else if (tagName.equals("text") || tagName.equals("linkgroup")) {
            // em-based height/width attributes on img tags are rewritten as inline styles,
            // e.g. <img width="3em" height="4em" src="image3.jpg"></img>
            if (tagName.equals("text")) {
                // Group 1 is the img start, group 3 the number before em and group 4 the rest of
                // the tag; e.g. <img width="3em" height="4em" src="image3.jpg"> becomes <img
                // width="3em" style="height:4em;" src="image3.jpg">.
                Pattern heightPattern = Pattern.compile("(<img.*?)(\\sheight=\"(.*?)em\")(.*?>)", Pattern.DOTALL | Pattern.MULTILINE);
                Matcher heightMatcher = heightPattern.matcher(text);
                if (heightMatcher.find()) {
                    // Store the new text in a string buffer
                    StringBuffer buffer = new StringBuffer();
                    // Replace the first occurrence
                    heightMatcher.appendReplacement(buffer, "$1 style=\"height:$3em;\"$4");
                    // Find and replace all subsequent occurrences
                    while (heightMatcher.find()) {
                        heightMatcher.appendReplacement(buffer, "$1 style=\"height:$3em;\"$4");
                    }
                    // Append anything that's left over after the last replace
                    heightMatcher.appendTail(buffer);
                    text = buffer.toString();
                }
                // do the same for width as we do for height!
                Pattern widthPattern = Pattern.compile("(<img.*?)(\\swidth=\"(.*?)em\")(.*?>)", Pattern.DOTALL | Pattern.MULTILINE);
                // Continuing the example, the width pass gives <img style="width:3em;"
                // style="height:4em;" src="image3.jpg">, and the merge below turns that into <img
                // style="width:3em;height:4em;" src="image3.jpg">.
                Matcher widthMatcher = widthPattern.matcher(text);
                if (widthMatcher.find()) {
                    // Store the new text in a string buffer
                    StringBuffer buffer = new StringBuffer();
                    // Replace the first occurrence
                    widthMatcher.appendReplacement(buffer, "$1 style=\"width:$3em;\"$4");
                    // Find and replace all subsequent occurrences
                    while (widthMatcher.find()) {
                        widthMatcher.appendReplacement(buffer, "$1 style=\"width:$3em;\"$4");
                    }
                    // Append anything that's left over after the last replace
                    widthMatcher.appendTail(buffer);
                    text = buffer.toString();
                }
                // An img with both em height and em width now has two style attributes; join
                // them into one so neither is dropped.
                text = text.replaceAll("(<img[^>]*?)\\sstyle=\"((?:height|width):[^\"]*?em;)\"([^>]*?)\\sstyle=\"((?:height|width):[^\"]*?em;)\"",
                        "$1 style=\"$2$4\"$3");
            }
            // Each text delivery for text or linkgroup becomes its own paragraph, appended as is,
            // so its markup passes into the HTML unchanged.
            mStringBuilder.append("<p>");
            mStringBuilder.append(text);
            mStringBuilder.append("</p>");
        }
    }

    @Override
    public void addAttribute(String attributeName, String value) {

    }

    @Override
    public void emit() {

    }

    /**
     * The argument is poptip content without its root element; wrapping it supplies the
     * declaration and the poptip root the grammar expects.
     */
    public static String convertPartialPoptipToHtml(String poptip) {
        StringBuilder poptipXml = new StringBuilder();
        poptipXml.append("<?xml version='1.0' encoding='");
        poptipXml.append("UTF-8");
        poptipXml.append("' ?>");
        poptipXml.append("<poptip>");
        poptipXml.append(poptip);
        poptipXml.append("</poptip>");

        byte[] contentBytes;
        try {
            // Every Java platform must support UTF-8, so the checked exception is only rethrown as
            // AssertionError.
            contentBytes = poptipXml.toString().getBytes(UTF_8_ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(contentBytes);

        PoptipHtmlEmitter poptiptooltipEmitter = new PoptipHtmlEmitter();
        Parser poptipParser = Parsers.poptipParser();

        // XML and I/O errors both yield null instead of an exception, so callers must check for
        // null.
        try {
            poptipParser.parseXml(inputStream, poptiptooltipEmitter);
        } catch (XmlPullParserException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        return poptiptooltipEmitter.getHtml();
    }

    interface HtmlElement {
        void addToHtml(StringBuilder stringBuilder);
    }

    /**
     * The public src field matches the src attribute accepted by the img tag in Parsers.poptipTag.
     */
    public static class Img implements HtmlElement {
        public String src;

        @Override
        public void addToHtml(StringBuilder stringBuilder) {
            stringBuilder.append("<div class=\"image\">");
            stringBuilder.append("<img src=\"");
            stringBuilder.append(src);
            stringBuilder.append("\">");
            stringBuilder.append("</div>");
        }
    }

    /**
     * title and links match the linkgroup title attribute and the links collection in the poptip
     * grammar; a missing title or empty link list omits that part, but the outer div is always
     * written.
     */
    public static class LinkGroup implements HtmlElement {
        public String title;
        public Link[] links;

        @Override
        public void addToHtml(StringBuilder stringBuilder) {
            stringBuilder.append("<div class=\"linkgroup\">");
            if (title != null) {
                stringBuilder.append("<div class=\"grouptitle\">");
                stringBuilder.append(title);
                stringBuilder.append("</div>");
            }
            if (links != null && links.length > 0) {
                stringBuilder.append("<ul>");
                // Each link becomes a list item whose anchor markup comes from Link.addToHtml.
                for (Link link : links) {
                    stringBuilder.append("<li>");
                    link.addToHtml(stringBuilder);
                    stringBuilder.append("</li>");
                }
                stringBuilder.append("</ul>");
            }
            stringBuilder.append("</div>");
        }
    }

    public static class Link implements HtmlElement {
        public String href;
        public String title;

        @Override
        public void addToHtml(StringBuilder stringBuilder) {
            stringBuilder.append("<a href=\"");
            stringBuilder.append(href);
            stringBuilder.append("\">");
            // A link without a title still gets an anchor, just with no visible text.
            if (title != null) {
                stringBuilder.append(title);
            }
            stringBuilder.append("</a>");
        }
    }
}
