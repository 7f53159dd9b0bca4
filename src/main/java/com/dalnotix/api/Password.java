package com.dalnotix.api;

import com.dalnotix.commons.Download;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a {@link Password} for a user account.
 */
public final class Password {

    @SerializedName("hashedPassword")
    private String mHashedPassword;

    /**
     * Constructs an {@link Password} from a cleartext password, storing only its hash.
     *
     * @param cleartextPassword The raw input password.
     */
    public Password(String cleartextPassword) {
        // Null is rejected here so no Password has a null hash, which equals and hashCode depend
        // on.
        if (null == cleartextPassword) throw new NullPointerException();
        // Only the hex hash is kept in the object, not the cleartext.
        mHashedPassword = Download.toHexHash(cleartextPassword);
    }

    /**
     * Returns <code>true</code> if <code>potentialPassword</code> can result
     * in a valid {@link Password} instance, <code>false</code>
     * otherwise.
     * <p>The maximum number of characters is <code>32</code>.</p>
     * <p>The minimum number of characters is <code>6</code>.</p>
     */
    public static boolean isValidPassword(String potentialPassword) {
        if (null == potentialPassword) return false;
        // 5 < length <= 32 is a requirement for password validity.
        return (potentialPassword.length() > 5 && potentialPassword.length() <= 32);
    }

    @Override
    public boolean equals(Object object) {
        if (null == object) {
            return false;
        } else if (!(object instanceof com.dalnotix.api.Password)) {
            return false;
        }
        // Two passwords are equal exactly when their hex hashes are equal.
        return ((com.dalnotix.api.Password) object).mHashedPassword.equals(this.mHashedPassword);
    }

    public String getHexHash() {
        return mHashedPassword;
    }

    @Override
    public int hashCode() {
        return mHashedPassword.hashCode();
    }
}
