package com.dallero.sdk.d.a;

/**
 * Told which kind of view shows the ad.
 */
public interface b {
    void a(a type);

    enum a {
        VideoView
    }
}
