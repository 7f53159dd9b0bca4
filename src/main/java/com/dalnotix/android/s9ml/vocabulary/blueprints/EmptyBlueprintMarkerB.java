/*
 * Declares an abstract class with no members.
 */
package com.dalnotix.android.s9ml.vocabulary.blueprints;

public abstract class EmptyBlueprintMarkerB {

}
