package com.vivo.unionsdk.open;

import android.content.Context;
import android.util.Log;

/** Stand-in for vivo's game SDK (sign-in, payment): it logs the call. */
public class VivoUnionSDK {

    public static void initSdk(Context context, String appId, boolean isDebug) {
        Log.i("VivoUnionSDK", "initSdk " + appId + " debug=" + isDebug);
    }
}
