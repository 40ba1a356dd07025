/*
 * Checks the three bottom tabs of MainActivity. The test visits home, messages, personal and home
 * again, clicking each tab except the first, which is shown at start. After every step it requires
 * that only the clicked tab is selected and that only the fragment under the matching tag is
 * visible and of the expected class. At the end the home fragment must be the same object as
 * before.
 */
package com.talrevex.dandy.shengxiandistribution;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talrevex.dandy.shengxiandistribution.activity.MainActivity;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;
import com.talrevex.dandy.shengxiandistribution.fragment.FrontPageFragment;
import com.talrevex.dandy.shengxiandistribution.fragment.MyMessageFragment1;
import com.talrevex.dandy.shengxiandistribution.fragment.PersonCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 3: the main screen's tabs. */
public class MainTabsTest extends AppTestBase {

    @Test
    public void tabsShowTheirFragmentAndMarkTheTab() throws Exception {
        MyApplication.uuid = "1";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        int[] tabs = {R.id.tv_tab_home, R.id.tv_tab_message, R.id.tv_tab_person};
        String[] tags = {"home", "message", "person"};
        Class<?>[] kinds = {FrontPageFragment.class, MyMessageFragment1.class, PersonCenterFragment.class};
        Fragment home = fm.findFragmentByTag("home");
        // Step 0 clicks nothing because home is already shown; the final 0 returns to home.
        int[] order = {0, 1, 2, 0};
        for (int step = 0; step < order.length; step++) {
            int shown = order[step];
            if (step > 0) {
                activity.findViewById(tabs[shown]).performClick();
            }
            settle();
            for (int i = 0; i < tabs.length; i++) {
                // Exactly one tab is selected: the one at index shown.
                assertEquals(i == shown, activity.findViewById(tabs[i]).isSelected());
                Fragment f = fm.findFragmentByTag(tags[i]);
                if (i == shown) {
                    assertTrue(kinds[i].isInstance(f));
                    assertTrue(f.isVisible());
                } else {
                    // A tab that is not shown may have no fragment yet (null) or a hidden one;
                    // either passes.
                    assertFalse(f != null && f.isVisible());
                }
            }
        }
        // The same home instance proves that returning to the tab reuses the fragment instead of
        // creating a new one.
        assertSame(home, fm.findFragmentByTag("home"));
    }
}
