package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for Facebook Audience Network, which can't be had here: every load answers "no fill"
 * through onError, later on the main thread. Only a test's own setTestMode(true) makes ads load.
 */
public class AdSettings {
    private static boolean testMode;

    public static void setTestMode(boolean testMode) {
        AdSettings.testMode = testMode;
    }

    static void answer(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (testMode) {
                    listener.onAdLoaded(ad);
                } else {
                    listener.onError(ad, AdError.NO_FILL);
                }
            }
        });
    }

    static boolean isTestMode() {
        return testMode;
    }
}
