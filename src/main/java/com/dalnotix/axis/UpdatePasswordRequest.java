package com.dalnotix.axis;

/** Body of PUT /passwords/{userId}. */
public class UpdatePasswordRequest {
    public String password;
    public String oldPassword;
    public boolean isHashed;
}
