package com.drarania.auth;

/**
 * Holds four stage timestamps. Unset fields stay 0: a gap whose later stamp is unset is negative
 * and addDurationMsg clamps it to 0, so each stage that runs must set its stamp. Only differences
 * are used, so any consistent unit works; ServerLoginExecutor uses milliseconds.
 */
public class LoginDurationTimer {
    private double startLoginTime;
    private double firebaseLoginTime;
    private double providerLoginTime;
    private double serverLoginTime;

    public void setStartLoginTime(double startLoginTime) {
        this.startLoginTime = startLoginTime;
    }

    public double getStartLoginTime() {
        return startLoginTime;
    }

    public void setFirebaseLoginTime(double firebaseLoginTime) {
        this.firebaseLoginTime = firebaseLoginTime;
    }

    public void setProviderLoginTime(double providerLoginTime) {
        this.providerLoginTime = providerLoginTime;
    }

    public void setServerLoginTime(double serverLoginTime) {
        this.serverLoginTime = serverLoginTime;
    }

    public double getServerLoginTime() {
        return serverLoginTime;
    }

    public double getFirebaseLoginTime() {
        return firebaseLoginTime;
    }

    public double getProviderLoginTime() {
        return providerLoginTime;
    }


}
