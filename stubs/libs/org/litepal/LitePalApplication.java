// Stand-in for LitePal's LitePalApplication (org.litepal, not served here): a plain Application.
package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {
}
