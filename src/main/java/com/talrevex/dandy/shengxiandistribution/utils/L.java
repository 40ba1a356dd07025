/*
 * Writes msg to the debug log under the fixed tag "L".
 */
package com.talrevex.dandy.shengxiandistribution.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class L {
    private static final String TAG = "L";

    public static void l(String msg) {
        Log.d(TAG, msg);
    }
}
