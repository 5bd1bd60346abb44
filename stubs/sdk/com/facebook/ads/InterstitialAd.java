package com.facebook.ads;

import android.content.Context;

/** STAND-IN for Facebook Audience Network's interstitial; loads answer as AdSettings says. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = AdSettings.isTestMode();
        AdSettings.answer(this, listener);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        boolean shown = loaded;
        loaded = false;
        if (shown && listener != null) {
            listener.onInterstitialDisplayed(this);
        }
        return shown;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
