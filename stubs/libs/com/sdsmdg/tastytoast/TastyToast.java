// Stand-in for the TastyToast library (com.sdsmdg.tastytoast, not served by any registry):
// a plain Toast of the given text and length; the type is accepted but not drawn.
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

public class TastyToast {
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    public static final int SUCCESS = 1;
    public static final int WARNING = 2;

    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg, length);
        toast.show();
        return toast;
    }
}
