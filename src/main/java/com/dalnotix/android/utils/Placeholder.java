/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.dalnotix.android.utils;

public abstract class Placeholder {}
