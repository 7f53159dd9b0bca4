/*
 * Declares an empty abstract class with no members, usable only as a supertype.
 */
package com.dalnotix.android;

public abstract class AbstractMarkerFive {
}
