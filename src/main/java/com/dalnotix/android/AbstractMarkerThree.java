/*
 * Declares an empty abstract class whose only use is as a type.
 */
package com.dalnotix.android;

public abstract class AbstractMarkerThree {
}
