package com.talrevex.dandy.shengxiandistribution;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.talrevex.dandy.shengxiandistribution.activity.EditInfoActivity;
import com.talrevex.dandy.shengxiandistribution.fragment.MyMessageFragment1;
import com.talrevex.dandy.shengxiandistribution.fragment.WaitDistributionFragment;
import com.talrevex.dandy.shengxiandistribution.utils.UuidUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stand-in server up with its seed data, the app's static flags as at a
 * fresh start, the manifest's permissions granted as an install would, and waiting on the main
 * looper for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshStart() throws Exception {
        StubServer.start();
        // Started before reset, so the seed data is reloaded into a running server for every test.
        StubServer.reset();
        // Static fields keep their values from the previous test, so each one is set back to its
        // fresh-start value.
        UuidUtil.differentVersion = false;
        UuidUtil.flag = 0;
        UuidUtil.stopLoading = false;
        UuidUtil.stopLoadingRecord = false;
        EditInfoActivity.NUM_GENDER = 1;
        WaitDistributionFragment.booleanEmpty = false;
        Field page = MyMessageFragment1.class.getDeclaredField("p");
        // getDeclaredField and setAccessible are needed to write a non-public field. Passing null
        // as the target works only for a static field.
        page.setAccessible(true);
        page.setInt(null, 0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10-second deadline makes a missing answer fail the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting on the main looper", System.currentTimeMillis() < end);
            // Sleeping lets network threads deliver, and the next idle runs what they posted.
            Thread.sleep(20);
        }
    }

    /** Gives the server time to answer and runs whatever the answers posted. */
    protected static void settle() throws Exception {
        // 25 rounds of 20 ms, about half a second, for answers the test does not wait on.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Pulls the list down as far as a refresh: the layout's listener gets onRefresh. The layout
     * calls it when the spinner's animation ends, which needs drawn frames Robolectric does not
     * run, so the pull is handed to the listener the screen registered.
     */
    static void pull(View root) throws Exception {
        // mListener is private to the support library's SwipeRefreshLayout, so it is read by
        // reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.id_swipe_ly))).onRefresh();
    }
}
