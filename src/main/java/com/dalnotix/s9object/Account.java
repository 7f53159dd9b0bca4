/*
 * Holds account data as public fields, with nested types for creation request parameters, a
 * profile picture reference and group memberships. The copy constructor assigns every field from
 * another Account by reference, so the Picture and the arrays end up shared between the two
 * instances: editing an element through one shows in the other.
 */
package com.dalnotix.s9object;

import java.net.URL;

/**
 * Account
 */

public class Account {

  public static class CreateParam {
    public String firstName;
    public String lastName;
    public String email;
    public String hashedPassword;
    /**
     * Boxed Booleans let these request fields stay null, which is distinct from false, unlike the
     * primitive flags on Account itself.
     */
    public Boolean receiveEmail;
    public String facebookAccessToken;
    public Boolean anonymous;
    public Boolean habitatUser;
    public String deviceId;
    public String deviceType;
    public Boolean sendCreationEmail;
  }

  public static class Picture {
    public String s9id;
    public URL url;
  }

  /**
   * These fields have no access modifier, so only code in this package can read or set them
   * directly.
   */
  public static class Group {
    String groupId;
    String title;
  }

  public double createdAt;
  public double disabledTime;
  public String     s9id;
  public Picture picture;
  public boolean habitatUser;
  public String firstName;
  public String lastName;

  public String     email;
  public String username;

  public String facebookAccessToken;
  public String facebookUID;
  public boolean anonymous;

  public Group[]   memberships;
  public String[]  purchaseIds;
  public String[]  devices;
  public String[]  permissions;

  public static final String RESET_TYPE_SECURITY_QUESTIONS = "questionReset";
  public static final String RESET_TYPE_EMAIL = "emailReset";

  /**
   * A null argument throws NullPointerException on the first field read.
   */
  public Account(Account other) {
    this.picture = other.picture;
    this.habitatUser = other.habitatUser;
    this.firstName = other.firstName;
    this.disabledTime = other.disabledTime;
    this.username = other.username;
    this.lastName = other.lastName;
    this.memberships = other.memberships;
    this.facebookUID = other.facebookUID;
    this.purchaseIds = other.purchaseIds;
    this.devices = other.devices;
    this.anonymous = other.anonymous;
    this.facebookAccessToken = other.facebookAccessToken;
    this.s9id = other.s9id;
    this.email = other.email;
    this.createdAt = other.createdAt;
    this.permissions = other.permissions;
  }

  public Account() {}
}
