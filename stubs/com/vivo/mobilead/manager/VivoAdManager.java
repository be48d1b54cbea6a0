package com.vivo.mobilead.manager;

import android.content.Context;
import android.util.Log;

/** Stand-in for vivo's ad SDK: it logs the call. */
public class VivoAdManager {

    public static VivoAdManager getInstance() {
        return new VivoAdManager();
    }

    public void init(Context context, String mediaId) {
        Log.i("VivoAdManager", "init " + mediaId);
    }
}
