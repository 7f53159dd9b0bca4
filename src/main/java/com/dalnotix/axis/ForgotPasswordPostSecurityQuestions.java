package com.dalnotix.axis;

import java.util.ArrayList;
import java.util.Map;

/** Body of POST /passwordresettokens that answers the security questions. */
public class ForgotPasswordPostSecurityQuestions {
    public ArrayList<Map<String, String>> securityQuestions = new ArrayList<>();
    public String username;
    public String organizationId;
    public String siteId;
}
