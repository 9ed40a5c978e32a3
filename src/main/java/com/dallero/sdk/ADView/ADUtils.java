package com.dallero.sdk.ADView;

/**
 * The SDK's ad helpers. ADResultListener is the type of the listener that an ad view is given.
 */
public class ADUtils {
    public interface ADResultListener {
    }
}
