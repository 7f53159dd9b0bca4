package com.dalnotix.api;

/**
 * {@link AuthErrorObserver} base interface for reacting to authentication errors.
 */
public interface AuthErrorObserver {
    /**
     * Defines behavior when the device is banned.
     */
    void onDeviceBanned();

    /**
     * Defines behavior when the device limit has been exceeded.
     */
    void onDeviceLimitExceeded();

    /**
     * Defines behavior when a device is remotely deregistered.
     */
    void onDeviceRemotelyDeregistered();

    /**
     * Defines behavior when the current access token has expired or is no longer a valid authorization.
     */
    void onInvalidOrExpiredAccessToken();

    /**
     * Defines behavior when a site is invalid.
     */
    void onInvalidSite();

    /**
     * Defines behavior when the user inputs invalid credentials.
     */
    void onInvalidUserCredentials();

    /**
     * Defines behavior when a kill switch has been activated.
     */
    void onKillSwitch();

    /**
     * Defines behavior when the user's consent is missing.
     */
    void onMissingConsent();

    /**
     * Defines behavior when an unknown auth error occurred.
     *
     * @param nodeError see {@link NodeError} object.
     */
    void onUnknownAuthError(NodeError nodeError);

    /**
     * Defines behavior when an unknown status code occurred.
     *
     * @param unknown see {@link Response.Status} to implement the failure state.
     */
    void onUnknownAuthError(Response.Status unknown);
}
