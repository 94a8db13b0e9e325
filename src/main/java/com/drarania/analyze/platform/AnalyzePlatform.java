package com.drarania.analyze.platform;

/**
 * Where an event is sent: the Learnings analytics endpoint or Firebase Analytics.
 */
public enum AnalyzePlatform {
    LEARNINGS("Learnings"),
    FIREBASE("Firebase");

    private final String value;

    AnalyzePlatform(String value) {
        this.value = value;
    }

    /**
     * The platform named by its value or constant name, in any case ("Firebase", "FIREBASE");
     * null for an unknown name.
     */
    public static AnalyzePlatform fromString(String name) {
        for (AnalyzePlatform platform : values()) {
            if (platform.value.equalsIgnoreCase(name)) {
                return platform;
            }
        }
        return null;
    }
}
