// Stand-in for Google Mobile Ads LoadAdError; the stand-in's loads all end in code 3, "No fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
