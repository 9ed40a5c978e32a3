package com.dallero.sdk.d.a;

/**
 * Called when the web layout's page finishes loading.
 */
public interface i {
    void a();
}
