// Stand-in for the toast helper T of the test720 auxiliary library (not served by any registry).
package com.test720.auxiliary.Utils;

import android.content.Context;
import android.widget.Toast;

public class T {

    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
