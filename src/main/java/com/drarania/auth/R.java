package com.drarania.auth;

public final class R {

    private R() {
    }
}
