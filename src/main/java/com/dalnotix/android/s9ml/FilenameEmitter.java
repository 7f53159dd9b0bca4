/*
 * Collects one file name from a parse: text of a fileName element or a fileName attribute sets it,
 * the last one seen wins, and getFilename reads it back. Every other callback is ignored.
 */
package com.dalnotix.android.s9ml;

/**
 * Concrete implementation which just provides the filename from a reading tag
 */
public class FilenameEmitter implements Emitter {

	//--------- INSTANCE VARIABLES ------------------------------
	protected String mFilename;

	//--------- ACCESSORS -----------------------------------------

    public String getFilename() {
        return mFilename;
    }

	//--------- Emitter Implementation ----------------------------

    @Override
    public Emitter newChild(String tagName) {
        // Returning this instead of a new emitter means text and attributes from nested elements
        // land here too, so a fileName inside a child still sets mFilename.
        return this;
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
        // Do nothing
    }

    @Override
    public void appendText(String tagName, String text) {
        if (tagName.equals("fileName")) {
            mFilename = text;
        }
    }

    @Override
    public void addAttribute(String attributeName, String value) {
        if (attributeName.equals("fileName")) {
            mFilename = value;
        }
    }

    @Override
    public void emit() {
        // Do nothing
    }

}
