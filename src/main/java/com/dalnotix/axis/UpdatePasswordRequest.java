package com.dalnotix.axis;

/**
 * Body of the password update (PUT /passwords/{userId}). oldPassword is set when a signed-in user
 * changes their own password; isHashed says whether the passwords are sent hashed.
 */
public class UpdatePasswordRequest {
    public String password;
    public String oldPassword;
    public boolean isHashed;
}
