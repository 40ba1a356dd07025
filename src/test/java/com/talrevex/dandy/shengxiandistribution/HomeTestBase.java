/*
 * Builds a signed-in home screen for the tests that extend this class and reads values out of its
 * views. signedIn stores the courier id in MyApplication.uuid and places a network location fix
 * before MainActivity is built, so the activity starts with both already in place. page and list
 * then reach into the ViewPager's fragments, and the two text helpers read a TextView from a row
 * or from a whole window. tap acts as a user's finger would, and serverGet sends a request to the
 * server from outside the app.
 */
package com.talrevex.dandy.shengxiandistribution;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevex.dandy.shengxiandistribution.activity.MainActivity;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/** The home tab as a signed-in courier sees it, with the phone at (116.40, 39.91) by network fix. */
public abstract class HomeTestBase extends AppTestBase {

    static void placePhone() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS switched off and only the network provider on, the network provider is the one
        // that carries the fix set below.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.40);
        fix.setLatitude(39.91);
        fix.setTime(System.currentTimeMillis());
        // The fix is handed to the shadow LocationManager, which passes it to the app's location
        // listeners; it goes in before signedIn builds the activity.
        shadowOf(lm).simulateLocation(fix);
    }

    static MainActivity signedIn(String cid) {
        // Both the courier id and the fix must be set before setup(), which runs the activity's
        // create, start and resume.
        MyApplication.uuid = cid;
        placePhone();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment page(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_distribution);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    static ListView list(Fragment fragment, int id) {
        return (ListView) fragment.getView().findViewById(id);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A finger's tap: a disabled view ignores it, as on a phone. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and land at (1,1) inside the view. Unlike performClick,
        // a disabled view consumes them without firing its listener, so the enabled state counts
        // here.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // View posts its click after ACTION_UP, so idling the main looper runs the click and
        // whatever work the click queues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another phone of the courier talking to the server. */
    static void serverGet(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reading one byte makes the request go out and be answered; the rest of the body is
            // ignored.
            in.read();
        }
    }
}
