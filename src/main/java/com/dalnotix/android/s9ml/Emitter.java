package com.dalnotix.android.s9ml;

/**
 * Receives what a {@link Tag} reads from S9ML: children, attributes and text. Each element that
 * is not a pass-through gets its own child emitter from {@link #newChild(String)}.
 */
public interface Emitter {

    Emitter newChild(String tagName);

    void passThrough(String passthroughTag);

    void addSingleChild(String tagName, Emitter elementEmitter);

    void addOneOrMoreChildren(String tagName, Emitter elementEmitter);

    void appendText(String tagName, String text);

    void addAttribute(String attributeName, String value);

    void emit();
}
