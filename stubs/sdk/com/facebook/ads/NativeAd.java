package com.facebook.ads;

import android.content.Context;

/** STAND-IN for Facebook Audience Network's native ad; loads answer as AdSettings says. */
public class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSettings.answer(this, listener);
    }

    public String getAdvertiserName() {
        return "Test ad";
    }
}
