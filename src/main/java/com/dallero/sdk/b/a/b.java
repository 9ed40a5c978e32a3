package com.dallero.sdk.b.a;

/**
 * The SDK's settings, in their plainest form: the user may close an ad.
 */
public class b {
    private boolean i = true;

    /** Whether the user may close an ad. */
    public boolean i() {
        return i;
    }
}
