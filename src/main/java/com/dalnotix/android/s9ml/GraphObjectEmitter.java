/*
 * Builds graph nodes from parsed elements through a shared GraphDatabase.Editor: each child
 * element gets its own emitter backed by a freshly created node. Attributes and single children
 * are written onto the backing node at once. Text and repeated children are buffered per tag name
 * and written only when emit runs: text as one joined string, each repeated group as a new array
 * node filled through ArrayWriter. So emit has to be called after all other callbacks for an
 * element. An emitter without a backing node skips emit, but throws on attribute, text and child
 * writes.
 */
package com.dalnotix.android.s9ml;

import graph.ArrayWriter;
import graph.GraphDatabase;
import graph.GraphNode;
import graph.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphObjectEmitter implements com.dalnotix.android.s9ml.Emitter {

    //--------- CLASS CONSTANTS AND VARIABLES -------------------
    static final String TAG = "GraphObjectEmitter";
    //--------- INSTANCE VARIABLES ------------------------------
    GraphDatabase.Editor mEditor;
    // Our backing object (null when constructed without one)
    GraphNode mObject;
    // For text appending.
    Map<String, StringBuilder> mBuildingStringMap;
    // For arrays.
    Map<String, List<Object>> mBuildingArrayMap;
    //------------------------------------------------------------

    //--------- OBJECT HELPERS ------------------------------------

    public GraphObjectEmitter(GraphDatabase.Editor editor) {
        // Without a backing node, the attribute, text and child callbacks throw AssertionError and
        // emit does nothing, though newChild still hands out backed children.
        mEditor = editor;
    }

    public GraphObjectEmitter(GraphDatabase.Editor editor, GraphNode graphObject) {
        mEditor = editor;
        mObject = graphObject;
    }

    //--------- ACCESSORS -----------------------------------------

    GraphNode getObject() {
        return mObject;
    }

    //--------- Emitter Implementation ----------------------------

    @Override
    public Emitter newChild(String tagName) {
        // Every child gets a new node from the shared editor, whatever the tag name; that node is
        // linked to this one only when addSingleChild or addOneOrMoreChildren is later called with
        // the returned emitter.
        return new GraphObjectEmitter(mEditor, mEditor.newObject());
    }

    @Override
    public void passThrough(String passthroughTag) {
        // Do nothing
    }

    @Override
    public void addSingleChild(String tagName, Emitter elementEmitter) {
        if (mObject == null) {
            throw new AssertionError("No backing object");
        }
        if (!(elementEmitter instanceof GraphObjectEmitter)) {
            throw new AssertionError("Type mismatch");
        }
        GraphObjectEmitter elementObjectEmitter = (GraphObjectEmitter) elementEmitter;
        // The child's node is stored under the tag's key straight away; a second single child with
        // the same tag calls setValue again on that key.
        Key key = mEditor.getOrCreateSymbol(tagName);
        mObject.setValue(mEditor, key, elementObjectEmitter.getObject());
    }

    @Override
    public void addOneOrMoreChildren(String tagName, Emitter elementEmitter) {
        if (mObject == null) {
            throw new AssertionError("No backing object");
        }
        if (!(elementEmitter instanceof GraphObjectEmitter)) {
            throw new AssertionError("Type mismatch");
        }
        GraphObjectEmitter elementObjectEmitter = (GraphObjectEmitter) elementEmitter;
        if (mBuildingArrayMap == null) {
            mBuildingArrayMap = new HashMap<String, List<Object>>();
        }
        // Children are grouped by tag name in arrival order; e.g. three children under steps give
        // one list of three nodes, which becomes an array node only in emit.
        List<Object> list = mBuildingArrayMap.get(tagName);
        if (list == null) {
            list = new ArrayList<Object>();
            mBuildingArrayMap.put(tagName, list);
        }
        list.add(elementObjectEmitter.getObject());
    }

    @Override
    public void appendText(String tagName, String text) {
        if (mObject == null) {
            throw new AssertionError("No backing object");
        }
        if (mBuildingStringMap == null) {
            mBuildingStringMap = new HashMap<String, StringBuilder>();
        }
        // Text for one tag can arrive in several pieces; e.g. "Hel" then "lo" under title join to
        // "Hello" when emit writes it.
        StringBuilder builder = mBuildingStringMap.get(tagName);
        if (builder == null) {
            builder = new StringBuilder();
            mBuildingStringMap.put(tagName, builder);
        }
        builder.append(text);
    }

    @Override
    public void addAttribute(String attributeName, String value) {
        if (mObject == null) {
            throw new AssertionError("No backing object");
        }
        Key key = mEditor.getOrCreateSymbol(attributeName);
        // Attributes are written immediately as plain string values, unlike text, which waits for
        // emit.
        mObject.setValue(mEditor, key, value);
    }

    @Override
    public void emit() {
        // With no node to write to, buffered text and arrays are not flushed.
        if (mObject == null) {
            return;
        }
        if (mBuildingStringMap != null) {
            for (Map.Entry<String, StringBuilder> e : mBuildingStringMap.entrySet()) {
                Key key = mEditor.getOrCreateSymbol(e.getKey());
                mObject.setValue(mEditor, key, e.getValue().toString());
            }
        }
        if (mBuildingArrayMap != null) {
            for (Map.Entry<String, List<Object>> e : mBuildingArrayMap.entrySet()) {
                Key key = mEditor.getOrCreateSymbol(e.getKey());
                List<Object> l = e.getValue();
                // Each tag's list becomes a new array node, filled in list order and then stored
                // on the backing node under the tag's key.
                GraphNode array = mEditor.newObject();
                ArrayWriter writer = new ArrayWriter(array);
                writer.appendAll(mEditor, l.toArray());
                mObject.setValue(mEditor, key, array);
            }
        }
    }

}
