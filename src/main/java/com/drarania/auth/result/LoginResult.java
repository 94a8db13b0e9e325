/*
 * Immutable pair of the signed-in user's profile and whether the sign-in created a new user.
 */
package com.drarania.auth.result;

public class LoginResult {
    private final UserProfile userProfile;
    private final boolean isNewUser;

    public LoginResult(boolean isNewUser, UserProfile userProfile) {
        this.isNewUser = isNewUser;
        this.userProfile = userProfile;
    }

    public UserProfile getUserProfile(){
        return userProfile;
    }
    public boolean isNewUser() {
        return isNewUser;
    }
}
