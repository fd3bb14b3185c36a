/*
 * Fully opaque ARGB colour ints. The fields are not final, so any code can change them at runtime.
 */
package com.talvonex.www.crystalcenter.utils;

public class UiConstants {

    public static class Colors {
        public static int colorAccent = 0xFFC2185B;
        public static int colorBlack = 0xFF000000;
        public static int colorContact = 0xFF1E3A5F;
        public static int colorCountries = 0xFFC2185B;
        public static int colorWhite = 0xFFFFFFFF;
    }
}
