package com.dallero.sdk.d.b;

/**
 * The image ad view. ADView keeps a field of this type and never uses it.
 */
public class a {
}
