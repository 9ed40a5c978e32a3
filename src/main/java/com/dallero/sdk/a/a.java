package com.dallero.sdk.a;

import android.content.Context;

/**
 * The SDK's single instance: its settings, and whether an ad is on screen.
 */
public class a {
    private static a a;

    private final com.dallero.sdk.b.a.b b = new com.dallero.sdk.b.a.b();
    private boolean c;

    public static synchronized a a(Context context) {
        if (a == null) {
            a = new a();
        }
        return a;
    }

    public com.dallero.sdk.b.a.b a() {
        return b;
    }

    public void a(boolean z) {
        c = z;
    }
}
