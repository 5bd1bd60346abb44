package com.facebook.ads;

/** STAND-IN for Facebook Audience Network: the callbacks every ad type has. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
