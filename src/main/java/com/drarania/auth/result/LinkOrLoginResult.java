package com.drarania.auth.result;

/**
 * Indicates the outcome of a "Link or Login" operation: either a new link
 * or an account switch.
 */
public class LinkOrLoginResult {

    public enum Type {
        /** Account was newly linked to the current account. */
        LINKED,
        /** Logged in with the credential; user switched. */
        LOGGED_IN
    }

    private final Type type;
    private final UserProfile userProfile;
    private final LoginResult loginResult;

    /**
     * Built only through linked and loggedIn, so loginResult is null exactly when type is LINKED.
     */
    private LinkOrLoginResult(Type type, UserProfile userProfile, LoginResult loginResult) {
        this.type = type;
        this.userProfile = userProfile;
        this.loginResult = loginResult;
    }

    public static LinkOrLoginResult linked(UserProfile profile) {
        return new LinkOrLoginResult(Type.LINKED, profile, null);
    }

    /**
     * loginResult must be non-null. Its profile becomes this result's profile.
     */
    public static LinkOrLoginResult loggedIn(LoginResult loginResult) {
        return new LinkOrLoginResult(Type.LOGGED_IN, loginResult.getUserProfile(), loginResult);
    }

    public Type getType() {
        return type;
    }

    /**
     * The current (target) user profile after the operation.
     */
    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Only present when {@link #isAccountSwitched()} is true.
     */
    public LoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * True only for results built by loggedIn.
     */
    public boolean isAccountSwitched() {
        return type == Type.LOGGED_IN;
    }
}
