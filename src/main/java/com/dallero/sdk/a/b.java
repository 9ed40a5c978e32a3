/*
 * Writes the SDK's messages under one fixed tag, at debug priority or at the priority the caller
 * passes.
 */
package com.dallero.sdk.a;

import android.util.Log;

/**
 * The SDK's log, onto android.util.Log.
 */
public class b {
    private static final String a = "DalleroSDK";

    public static void a(String str) {
        Log.d(a, str);
    }

    public static void a(String str, int priority) {
        Log.println(priority, a, str);
    }

    public static void b(String str, int priority) {
        a(str, priority);
    }
}
