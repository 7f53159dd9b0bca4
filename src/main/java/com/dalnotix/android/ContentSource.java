/*
 * Two content origins, WEB and OFFLINE, carrying no data.
 */
package com.dalnotix.android;

public enum ContentSource {
    WEB, OFFLINE
}
