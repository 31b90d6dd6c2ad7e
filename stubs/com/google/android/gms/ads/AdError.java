// Stand-in for Google Mobile Ads, which does not resolve here; ad services are not rebuilt (see README).
package com.google.android.gms.ads;

/**
 * Unlike the library's AdError, this one has only a message, with no code or domain.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
