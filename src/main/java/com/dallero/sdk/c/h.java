package com.dallero.sdk.c;

import android.content.Context;
import android.util.Log;

/**
 * Reports an error by logging it with its stack trace.
 */
public class h {
    public static void a(Context context, Throwable th) {
        com.dallero.sdk.a.b.b(Log.getStackTraceString(th), Log.ERROR);
    }
}
