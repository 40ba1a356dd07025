// Stand-in for the log helper L of the test720 auxiliary library (not served by any registry).
package com.test720.auxiliary.Utils;

import android.util.Log;

public class L {
    private static final String TAG = "L";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
