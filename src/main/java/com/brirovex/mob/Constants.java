package com.brirovex.mob;

/**
 * Shared constants.
 */
public final class Constants {

    /**
     * Image addresses the specials grid may show besides each sale's own image; none are set.
     */
    public static final String[] IMAGES = new String[0];

    private Constants() {
    }
}
