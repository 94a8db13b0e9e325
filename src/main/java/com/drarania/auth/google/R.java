package com.drarania.auth.google;

public final class R {
    private R() {}
}
