package com.drarania.godot.auth;

/**
 * Minimal manual R class with no entries.
 */
public final class R {
    private R() {
    }
}
