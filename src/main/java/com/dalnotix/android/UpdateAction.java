/*
 * Four update-related actions: download, apply update, update, and other.
 */
package com.dalnotix.android;

public enum UpdateAction {
    DOWNLOAD,
    APPLY_UPDATE,
    UPDATE,
    OTHER
}
