package com.dalnotix.axis;

/** Body of POST /passwordresettokens that asks for a reset e-mail. */
public class PasswordResetEmailRequest {
    public String organizationId;
    public String siteId;
    public String username;
}
