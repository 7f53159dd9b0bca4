package com.dalnotix.android.s9ml;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Defines a tag that represents a type of entity in S9ML.  This can represent the root object type
 * and any objects that are aggregates, attributes, or make up attributes.
 *
 * TODO: Do we want to have an assertion upon building our hierarchical schema of tags/attributes to
 * make sure all nested objects exist?
 */
public class Tag {
    /**
     * Links a repeatable child tag to the array field name that collects its instances.
     */
    static class TagPluralFormPair {
        Tag tag;
        String pluralForm;
        TagPluralFormPair(String pluralForm, Tag tag) {
            this.tag = tag;
            this.pluralForm = pluralForm;
        }
    }

    /**
     * Escape any xml identifiers
     * @param content
     * @return
     */
    private static String escapeXml(String content) {
        // "&" is replaced first so the entities produced by the later replacements are not escaped
        // again.
        return content.replaceAll("&", "&amp;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    /**
     * Collects all inner xml into a single string.
     * @param parser
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    private static String getInnerXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Call with the parser on the first event inside the enclosing element. Returns with the
        // parser on the enclosing END_TAG, which is not copied.
        StringBuilder bld = new StringBuilder();


        // Starts at 1 for the enclosing element; reaching 0 means its END_TAG has been reached.
        int depth = 1;
        boolean emptyTag = false;
        while (depth != 0) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    depth++;

                    StringBuilder attrsBuilder = new StringBuilder();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // Attribute values arrive unescaped from the parser, so they are escaped
                        // again. Each pair ends with a space.
                        attrsBuilder.append(parser.getAttributeName(i) + "=\"" + escapeXml(parser.getAttributeValue(i)) + "\" ");
                    }

                    // Gives output such as "<b x=\"1\" >", or "<b >" with no attributes.
                    bld.append("<" + parser.getName() + " " + attrsBuilder.toString());
                    // A self-closed tag still reports its own END_TAG. "/>" is already written, so
                    // that END_TAG is not echoed.
                    emptyTag = parser.isEmptyElementTag();
                    if (emptyTag) {
                        bld.append("/>");
                    } else {
                        bld.append(">");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    depth--;

                    if (depth > 0 && !emptyTag) {
                        bld.append("</" + parser.getName() + ">");
                    }
                    emptyTag = false;

                    // TODO: Should self-closing tags have the "/>"
                    break;
                default:
                    // Text events that start with a newline are dropped whole. Other text is
                    // escaped again before it is copied.
                    if (escapeXml(parser.getText()).charAt(0) != '\n') {
                        bld.append(escapeXml(parser.getText()));
                    }
                    break;
            }

            // Stops advancing once depth is 0, leaving the enclosing END_TAG for the caller's
            // loop.
            if (depth != 0) {
                parser.next();
            }
        }

        return bld.toString();
    }

    /**
     * Precondition: positioned on a START_TAG. Returns on its matching END_TAG, so the caller's
     * next() continues with the following sibling.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * A pass-through tag writes into its parent's emitter instead of creating a child object.
     */
    boolean mIsPassThroughTag;
    boolean mTextOnly;

    /**
     * The tag name.
     */
    String mName;

    /**
     * The unique attribute name set.
     */
    Set<String> mAcceptedAttrNames;

    /**
     * Map of tagName to the Tag that is accepted as a single child of this one.
     */
    Map<String, Tag> mAcceptedSingleTags;

    /**
     * Map of tag name to a plural forma and the Tag that is accepted as one or more child of
     * this tag.
     */
    Map<String, TagPluralFormPair> mAcceptedOneOrMoreTags;


    /**
     * If set to true, treat all content as xml string.
     */
    boolean mAcceptXmlAsText;

    /**
     * Constructs a tag with the given name.
     * @param name
     */
    public Tag(String name) {
        mName = name;

        mAcceptedAttrNames = new HashSet<String>();
        mAcceptedSingleTags = new HashMap<String, Tag>();
        mAcceptedOneOrMoreTags = new HashMap<String, TagPluralFormPair>();
    }

    /**
     * Signifies an attribute of this tag that's allowable.
     * @param attributeName
     */
    public Tag acceptAttr(String attributeName) {
        // The check only rejects calls made after acceptOnlyText(). Attributes added earlier are
        // still kept and read.
        if (mTextOnly) {
            throw new AssertionError("Tag is set to text-only");
        }

        mAcceptedAttrNames.add(attributeName);
        return this;
    }

    /**
     * Signifies an attribute of this tag that's allowable.
     * @param attributeName
     */
    public Tag acceptAttrs(String... attributeName) {
        if (mTextOnly) {
            throw new AssertionError("Tag is set to text-only");
        }

        for (String a : attributeName) {
            mAcceptedAttrNames.add(a);
        }
        return this;
    }
    
    /**
     * Signifies a child of this tag that can only occur once.
     *
     * @param tag The tag that can be a singular child of this tag.
     * @return
     */
    public Tag acceptOne(Tag tag) {
        if (mTextOnly) {
            throw new AssertionError("Tag is set to text-only");
        }

        // TODO: error checks for inserting valid tags.

        mAcceptedSingleTags.put(tag.getName(), tag);
        return this;
    }

    /**
     * Signifies the child tag can occur one or more times.  THis is mainly used for building
     * arrays of those types.
     * @param pluralForm If a tag can occur more than once, an array is built and this name is
     *                   how that field is identified on the object that contains this.
     */
    public Tag acceptOneOrMore(String pluralForm, Tag tag) {
        if (mTextOnly) {
            throw new AssertionError("Tag is set to text-only");
        }
        
        // Keyed by the child tag name, so a second registration for the same tag replaces the
        // first.
        mAcceptedOneOrMoreTags.put(tag.getName(),
                new TagPluralFormPair(pluralForm, tag));
        return this;
    }

    /**
     * Set the tag to only accept text content and not any more XML tags.  This forces it to be a
     * pass through node.
     * @return this
     */
    public Tag acceptOnlyText() {
        // Text-only implies pass-through: the text lands on the parent emitter under this tag's
        // name.
        mTextOnly = true;
        mIsPassThroughTag = true;
        return this;
    }

    /**
     * Set to always collect all text and xml into a string to give to the emitter
     * @return
     */
    public Tag acceptXmlAsText() {
        mAcceptXmlAsText = true;
        mIsPassThroughTag = true;
        return this;
    }

    /**
     * Walks the graph to add all unique string identifiers used by this tag.
     * @param set
     * @param visitedTags
     */
    public void collectUniqueIdentifiers(Set<String> set, Set<Tag> visitedTags) {
        // Marking the tag as visited before recursing stops cycles in recursive tag graphs. Tags
        // are compared by identity.
        visitedTags.add(this);
        set.add(mName);
        set.addAll(mAcceptedAttrNames);
        
        for (Map.Entry<String, Tag> entry : mAcceptedSingleTags.entrySet()) {
            set.add(entry.getKey());
            if (!visitedTags.contains(entry.getValue())) {
                entry.getValue().collectUniqueIdentifiers(set, visitedTags);
            }
        }

        for (Map.Entry<String, TagPluralFormPair> entry : mAcceptedOneOrMoreTags.entrySet()) {
            TagPluralFormPair p = entry.getValue();

            set.add(entry.getKey());
            set.add(p.pluralForm);
            if (!visitedTags.contains(p.tag)) {
                p.tag.collectUniqueIdentifiers(set, visitedTags);
            }
        }
    }

    /**
     * @return The tag name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Parse the current start tag etc.  Collects information and stores it on the appropriate
     * emitter.
     * @param parser
     * @param emitter
     * @return The emitter used in building this tag.
     */
    public Emitter parse(XmlPullParser parser, Emitter emitter) throws IOException, XmlPullParserException {
        // Throws XmlPullParserException unless positioned on this tag's START_TAG.
        parser.require(XmlPullParser.START_TAG, null, mName);

        Emitter workingEmitter = null;
        if (!mIsPassThroughTag) {
            workingEmitter = emitter.newChild(mName);
        }
        else {
            workingEmitter = emitter;
            // Lets the parent's newChild resolve polymorphic children through the field named
            // after this tag.
            emitter.passThrough(mName);
        }

        // Collect attrs
        for (String name : mAcceptedAttrNames) {
            // Only declared attributes are read. Absent ones leave the field at its default, and
            // undeclared ones are ignored.
            String val = parser.getAttributeValue(null, name);
            if (val != null) {
                workingEmitter.addAttribute(name, val);
            }
        }

        // Each nested parse returns on its own END_TAG, so this next() moves to the following
        // sibling.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (mAcceptXmlAsText) {
                String xmlStr = getInnerXml(parser);
                workingEmitter.appendText(mName, xmlStr);
                // getInnerXml has already consumed everything up to this tag's END_TAG.
                break;
            }
            else if (parser.getEventType() == XmlPullParser.START_TAG) {
                String childTagName = parser.getName();

                Tag singleChildTag = mAcceptedSingleTags.get(childTagName);
                if (singleChildTag != null) {
                    Emitter childEmitter = singleChildTag.parse(parser, workingEmitter);
                    // Pass-through children return the same emitter they already filled, so
                    // attaching it would make it its own child.
                    if (childEmitter != workingEmitter) {
                        workingEmitter.addSingleChild(childTagName, childEmitter);
                    }
                }
                else {
                    TagPluralFormPair plForm = mAcceptedOneOrMoreTags.get(childTagName);
                    if (plForm != null) {
                        Emitter childEmitter = plForm.tag.parse(parser, workingEmitter);
                        if (childEmitter != workingEmitter) {
                            workingEmitter.addOneOrMoreChildren(plForm.pluralForm, childEmitter);
                        }
                    }
                    else {
                        // TODO: report unknown (or unwanted) tag
                        // Consume this tag and all of its child nodes.
                        skip(parser);   // skips to end tag of this unwanted child
                    }
                }
            }
            else if (parser.getEventType() == XmlPullParser.TEXT && mTextOnly) {
                String txt = parser.getText();
                workingEmitter.appendText(mName, txt);
            }
        }

        // A text-only tag shares its parent's emitter. The parent emits when its own tag closes.
        if (!mTextOnly) {
            workingEmitter.emit();
        }

        if (mIsPassThroughTag) {
            // Resets to null rather than restoring any outer pass-through name.
            workingEmitter.passThrough(null);
        }

        return workingEmitter;
    }

    /**
     * Used as a convenience for noting that certain tags just mimic their children.  This can
     * only be done particularly on certain tags.  When this is set, the last entered pluralForms
     * are used when it comes to populating the results.
     */
    public Tag passThrough() {
        mIsPassThroughTag = true;
        return this;
    }

    /**
     * See comment for passThrough
     */
    public Tag root() {
        // Behaves exactly like passThrough(); the root tag fills the emitter it is given.
        return passThrough();
    }

    /**
     * Walks the graph to find all unique string identifiers referenced by this tag.
     * @return
     */
    public Set<String> uniqueIdentifiers() {
        // Contains tag names, attribute names and plural forms reachable from this tag.
        Set<String> set = new HashSet<String>();
        collectUniqueIdentifiers(set, new HashSet<Tag>());
        return set;
    }
}
