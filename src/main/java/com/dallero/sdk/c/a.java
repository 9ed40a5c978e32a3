package com.dallero.sdk.c;

import android.content.Context;

/**
 * The ad screen's look.
 */
public class a {
    /** The ad screen's background colour, as "#RRGGBB". */
    public static String c(Context context) {
        return "#000000";
    }
}
