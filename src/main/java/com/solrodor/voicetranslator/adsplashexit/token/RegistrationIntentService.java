package com.solrodor.voicetranslator.adsplashexit.token;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.adsplashexit.global.Globals;
import com.solrodor.voicetranslator.json.MyUtils;

import org.json.JSONObject;

/**
 * Gets this install's push token and posts it to the app server. Pref "token" becomes true only
 * when the server accepted it, so the splash stops starting this service after that.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // onHandleIntent runs on the service's worker thread, so the blocking token call and
            // request are allowed here.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM");
            JSONObject body = new JSONObject().put("token", token).put("package", getPackageName());
            // request() throws on anything but a 2xx answer, so the pref below is set only after
            // the server accepted.
            MyUtils.request(Globals.tokenstr, body.toString());
            Globals.setPrefBoolean(this, "token", true);
        } catch (Exception e) {
            // The pref stays false, so the token is sent again the next time the service starts.
            Log.e("RegistrationService", "token registration failed", e);
        }
    }
}
