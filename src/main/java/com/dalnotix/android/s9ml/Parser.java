package com.dalnotix.android.s9ml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses an S9ML document with the grammar of its root {@link Tag} into an {@link Emitter}.
 */
public class Parser {

    private final Tag mRootTag;

    public Parser(Tag rootTag) {
        mRootTag = rootTag;
    }

    public void parseXml(File file, Emitter emitter) throws IOException, XmlPullParserException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            parseXml(in, emitter);
        }
    }

    public void parseXml(InputStream in, Emitter emitter) throws IOException, XmlPullParserException {
        XmlPullParser parser = newPullParser(in);
        mRootTag.parse(parser, emitter);
    }

    /**
     * @return the name of the root element of an S9ML file, which names the exhibit type.
     */
    public static String getRootTagName(File file) throws IOException, XmlPullParserException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return newPullParser(in).getName();
        }
    }

    /** A parser positioned on the document's root START_TAG. */
    private static XmlPullParser newPullParser(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.START_TAG) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No root element");
            }
        }
        return parser;
    }
}
