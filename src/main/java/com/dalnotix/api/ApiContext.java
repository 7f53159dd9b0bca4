package com.dalnotix.api;

import com.dalnotix.axis.OrgFeatures;
import com.dalnotix.axis.Organization;
import com.dalnotix.axis.Site;
import com.dalnotix.s9object.AccessToken;
import com.dalnotix.s9object.Account;

import java.util.ArrayList;
import java.util.Map;

/**
 * {@link ApiContext} stores the session information used by API calls.
 *
 * <p>API Context Parameter | Description
 * ---|---
 * Endpoint | network address of the API service.
 * DeviceType | type of the device.
 * DeviceId | identifier of the device.
 * AccessTokenContainer | {@link com.dalnotix.s9object.AccessToken} used to authorize calls.
 * Account | {@link com.dalnotix.s9object.Account} of the signed-in user.
 * Organization | {@link Organization} of the user.
 * OrgFeatures | {@link OrgFeatures} of the organization.
 * Site | selected {@link com.dalnotix.axis.Site}.
 * Password | {@link Password} of the user; cleared by {@link #reset()}.
 * DebugLog | whether debug logging is enabled.
 * SecurityQuestions | security questions to show the user.
 */
public final class ApiContext {
    /**
     * These are the device type values callers pass in. Neither the constructor nor setDeviceType
     * checks deviceType against them.
     */
    public static final String DEVICE_TYPE_ANDROID_SMALL = "android_small";
    public static final String DEVICE_TYPE_ANDROID_NORMAL = "android_normal";
    public static final String DEVICE_TYPE_ANDROID_LARGE = "android_large";
    public static final String DEVICE_TYPE_ANDROID_XLARGE = "android_xlarge";
    public static final String DEVICE_TYPE_ANDROID_UNKNOWN = "android_unknown";
    /**
     * The fields are package-private, so other classes in com.dalnotix.api can read and write them
     * without using the setters.
     */
    AccessToken accessTokenContainer;
    Account account;
    boolean debugLog;
    String deviceId;
    String deviceType;
    Endpoint endpoint;
    boolean disabled;
    OrgFeatures orgFeatures;
    Organization organization;
    Password password;
    Site site;
    ArrayList<ArrayList<Map<String, String>>> securityQuestions;

    public ApiContext(
            Endpoint endpoint,
            String deviceType,
            String deviceId,
            boolean debugLog) {
        this.endpoint = endpoint;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        // A new context starts with empty token, account and organization objects rather than
        // null. Site, password, orgFeatures and securityQuestions stay null until they are set.
        this.accessTokenContainer = new AccessToken();
        account = new Account();
        organization = new Organization();
        site = null;
        password = null;
        disabled = false;
        this.debugLog = debugLog;
    }

    /**
     * Creates a copy of the given context. The access token, account and organization
     * are copied; the other values are shared.
     *
     * @param context the context to copy
     */
    public ApiContext(ApiContext context) {
        this.endpoint = context.endpoint;
        this.deviceType = context.deviceType;
        this.deviceId = context.deviceId;
        // New token, account and organization objects are built from the source's. All other
        // fields are shared references, so changes to the securityQuestions list show in both
        // contexts.
        this.accessTokenContainer = new AccessToken(context.accessTokenContainer);
        this.account = new Account(context.account);
        this.organization = new Organization(context.organization);
        this.orgFeatures = context.orgFeatures;
        this.site = context.site;
        this.password = context.password;
        this.disabled = context.disabled;
        this.debugLog = context.debugLog;
        this.securityQuestions = context.securityQuestions;
    }

    /**
     * @return {@link AccessToken} container object used for API calls
     */
    public AccessToken getAccessTokenContainer() {
        return accessTokenContainer;
    }

    /**
     * Call to fetch {@link Account} object.
     *
     * @return the {@link Account} object.
     */
    public Account getAccount() {
        return account;
    }

    public boolean getDebugLog() {
        return debugLog;
    }

    /**
     * Function gets the device identification string.
     *
     * @return device identification string.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Gets the stored device type.
     *
     * @return Device Type
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Returns the endpoint that the {@link ApiContext} is currently using.
     *
     * @return a copy of the {@link Endpoint} object made with
     * {@link Endpoint#Endpoint(Endpoint)}
     */
    public Endpoint getEndpoint() {
        // Each call returns a new Endpoint object, so reassigning the result does not change the
        // endpoint this context uses.
        return new Endpoint(endpoint);
    }

    /**
     * Returns the {@link OrgFeatures} object associated with the user
     * organization. This may be <code>null</code> if it has not been set.
     *
     * @return The organization features bundle.
     */
    @Deprecated
    public OrgFeatures getOrgFeatures() {
        return orgFeatures;
    }

    /**
     * @return the password associated with the user login.
     */
    public Password getPassword() {
        return password;
    }

    /**
     * Returns the security questions set with {@link #setSecurityQuestions(ArrayList)}.
     *
     * @return the list of security questions.
     */
    public ArrayList<ArrayList<Map<String, String>>> getSecurityQuestions() {
        return securityQuestions;
    }

    /**
     * Method is called to reference upon the {@link Site} that has been chosen in {@link ApiContext}.
     *
     * @return the {@link Site} object stored
     */
    public Site getSite() {
        return site;
    }

    /**
     * Returns the site ID (s9id) of the current site, or <code>null</code> if no
     * site is set.
     */
    public String getSiteId() {
        return site == null ? null : site.s9id;
    }

    /**
     * Returns the user key of the access token, or <code>null</code> if there is no access token.
     *
     * @return user key for the session
     */
    public String getUserKey() {
        // The constructor and reset always assign a token, so this null branch is only taken after
        // setAccessTokenContainer(null).
        return accessTokenContainer == null ? null : accessTokenContainer.userKey;
    }

    /**
     * Clears the access token, account, password and organization.
     */
    public void reset() {
        // Endpoint, device fields, site, orgFeatures, securityQuestions and the disabled flag are
        // left as they are. Unlike the constructor, reset makes organization null rather than a
        // new object.
        accessTokenContainer = new AccessToken();
        account = new Account();
        password = null;
        organization = null;
    }

    /**
     * Assigns access token values to the {@link ApiContext}.
     *
     * @param accessTokenContainer the access token to use for API calls.
     */
    public void setAccessTokenContainer(AccessToken accessTokenContainer) {
        // Null is accepted here; getUserKey then returns null.
        this.accessTokenContainer = accessTokenContainer;
    }

    /**
     * Assigns account reference to the {@link ApiContext}.
     *
     * @param account the associated account for current transaction.
     */
    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Changes the device type according to the string parameter provided.
     *
     * @param deviceType the new device type.
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Method sets the {@link Password} object of the {@link ApiContext}.
     *
     * @param password the password of the user.
     */
    public void setPassword(Password password) {
        this.password = password;
    }

    /**
     * @param securityQuestions list of security questions to store.
     */
    public void setSecurityQuestions(ArrayList<ArrayList<Map<String, String>>> securityQuestions) {
        // The list is stored by reference, not copied.
        this.securityQuestions = securityQuestions;
    }

    /**
     * Passing null clears the site; getSiteId then returns null.
     */
    public void setSite(Site site) {
        this.site = site;
    }
}
