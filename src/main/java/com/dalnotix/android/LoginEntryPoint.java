/*
 * Enumerates the four ways the login flow can be entered.
 */
package com.dalnotix.android;

public enum LoginEntryPoint {
    LOGIN,
    LOGIN_SSO,
    LAUNCHED_FROM_SETTING,
    SIGNED_IN_USER_MISSING_CONSENT
}
