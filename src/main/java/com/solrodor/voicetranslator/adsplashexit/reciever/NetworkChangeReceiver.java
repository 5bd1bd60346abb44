package com.solrodor.voicetranslator.adsplashexit.reciever;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrodor.voicetranslator.adsplashexit.activity.ExitActivity;
import com.solrodor.voicetranslator.adsplashexit.activity.SecondSplashActivity;
import com.solrodor.voicetranslator.adsplashexit.activity.ThirdSplashActivity;

/**
 * Registered by each ad screen; on every connectivity broadcast it calls that screen's
 * setNetworkdetail(), which loads the list from the network or from the cached JSON.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * The screen that registered this receiver; the receiver only calls back into it.
     */
    private final Activity activity;

    public NetworkChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only these three screen types react; for any other activity the broadcast does nothing.
        if (activity instanceof SecondSplashActivity) {
            ((SecondSplashActivity) activity).setNetworkdetail();
        } else if (activity instanceof ThirdSplashActivity) {
            ((ThirdSplashActivity) activity).setNetworkdetail();
        } else if (activity instanceof ExitActivity) {
            ((ExitActivity) activity).setNetworkdetail();
        }
    }
}
