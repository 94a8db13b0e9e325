package com.drarania.auth.facebook;

public final class R {
    private R() {}
}
