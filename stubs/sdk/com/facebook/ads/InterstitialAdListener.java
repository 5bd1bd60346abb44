package com.facebook.ads;

/** STAND-IN for Facebook Audience Network: the interstitial's callbacks. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
