package com.vivo.mobilead.util;

import android.util.Log;

/** Stand-in for the log switch of vivo's ad SDK: it logs the call. */
public class VOpenLog {

    public static void setEnableLog(boolean enable) {
        Log.i("VOpenLog", "setEnableLog " + enable);
    }
}
