/*
 * Lists three stages of verification progress: none, verifying, generating.
 */
package com.dalnotix.android;

public enum VerificationState {
    NONE,
    VERIFYING,
    GENERATING
}
