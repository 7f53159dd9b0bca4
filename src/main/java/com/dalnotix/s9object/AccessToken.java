package com.dalnotix.s9object;

public class AccessToken {
  public static class CreateParam {
    public String username;
    public String password;
    public String siteId;
    public String organizationId;
    /**
     * Defaults to "password", so a caller only fills in the credentials and device fields.
     */
    public String grantType = "password";
    public String deviceId;
    public String deviceType;
  }

  public static class RefreshParams {
    public String accessToken;
    public String refreshToken;
    /**
     * No default here, unlike CreateParam, so grantType stays null unless set.
     */
    public String grantType;
  }

  private String accessToken;
  public String refreshToken;
  private String userId;
  public String userKey;
  public boolean passwordExpired;
  public boolean securityQuestionsNeeded;
  public boolean userConsentNeeded;
  public boolean passwordResetNeeded;
  public String passwordResetToken;

  /**
   * Copy constructor for AccessToken
   * @param other  The object from which to copy
   */
  public AccessToken(AccessToken other) {
    // Every field is a String or boolean, so the copy shares nothing mutable with the source.
    this.userKey = other.userKey;
    // The private fields are read through their getters; all other fields are read directly.
    this.userId = other.getUserId();
    this.accessToken = other.getAccessToken();
    this.refreshToken = other.refreshToken;
    this.passwordResetToken = other.passwordResetToken;
    this.passwordResetNeeded = other.passwordResetNeeded;
    this.passwordExpired = other.passwordExpired;
    this.securityQuestionsNeeded = other.securityQuestionsNeeded;
    this.userConsentNeeded = other.userConsentNeeded;
  }

  /**
   * Returns the accessToken
   * @return The accessToken
   */
  public String getAccessToken() {
    return accessToken;
  }

  /**
   * Returns the userId
   * @return The userId
   */
  public String getUserId() {
    return userId;
  }

  /**
   * Sets the accessToken
   * @param accessToken  The value to set to the accessToken
   */
  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  /**
   * Sets the userId
   * @param userId  The value to set to the userId
   */
  public void setUserId(String userId) {
    this.userId = userId;
  }

  /**
   * The default constructor for AccessToken
   */
  public AccessToken() {}
}
