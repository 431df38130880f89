// Stand-in for SimpleCropView's Logger (com.isseiaoki:simplecropview), which the registry doesn't serve.
package com.isseiaoki.simplecropview.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "SimpleCropView";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
