// Stand-in for ActivityUtil of the test720 auxiliary library (not served by any registry).
package com.test720.auxiliary.Utils;

import android.app.Activity;
import android.content.Context;

public class ActivityUtil {

    /** Finishes the given context when it is an activity. */
    public static void finishActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
