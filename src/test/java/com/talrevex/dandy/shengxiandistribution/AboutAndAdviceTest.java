/*
 * Tests the feedback and about-us screens reached from the person tab of MainActivity. Each test
 * signs in through LoginTest, builds MainActivity from the intent the login screen started, opens
 * a row of the person fragment and drives the screen it starts. Answers from StubServer are
 * awaited on the main looper. One version test runs on the server's default data and expects a
 * newer version; the other first sets the newest version to 1 and expects none.
 */
package com.talrevex.dandy.shengxiandistribution;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.talrevex.dandy.shengxiandistribution.activity.AboutUsActivity;
import com.talrevex.dandy.shengxiandistribution.activity.AdviceActivity;
import com.talrevex.dandy.shengxiandistribution.activity.LoginActivity;
import com.talrevex.dandy.shengxiandistribution.activity.MainActivity;
import com.talrevex.dandy.shengxiandistribution.activity.VersionUpdateActivity;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.UuidUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import cn.pedant.SweetAlert.SweetAlertDialog;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 and 13: feedback and about us, both opened from the personal centre. */
public class AboutAndAdviceTest extends AppTestBase {
    private MainActivity main;

    /**
     * Waits until the login screen finishes, builds MainActivity from the intent it launched, and
     * switches to the person tab; settle lets that tab's requests be answered.
     */
    private void signInToPersonCentre() throws Exception {
        LoginActivity login = LoginTest.signIn("13800138000", "123456");
        waitFor(login::isFinishing);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.tv_tab_person).performClick();
        settle();
    }

    /**
     * Clicks a row in the fragment tagged "person", checks that the started intent targets kind,
     * and builds that activity through setup.
     */
    private <T extends Activity> T open(int row, Class<T> kind) {
        main.getSupportFragmentManager().findFragmentByTag("person").getView().findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(kind, intent).setup().get();
    }

    @Test
    public void feedbackIsSentAsTheSignedInCourierAndEmptyTextIsRefused() throws Exception {
        signInToPersonCentre();
        AdviceActivity advice = open(R.id.rl_advice, AdviceActivity.class);
        // With the field empty, the submission must be refused with a toast.
        advice.findViewById(R.id.rl_present_advice).performClick();
        settle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) advice.findViewById(R.id.et_advice)).setText("三号楼的柜子打不开");
        advice.findViewById(R.id.rl_present_advice).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server holds exactly one entry, made of phone number, name and text, so the empty
        // attempt sent nothing.
        assertEquals(Collections.singletonList("13800138000 张三: 三号楼的柜子打不开"), StubServer.feedback());
        // Advancing main-looper time by 4 seconds runs the delayed close after the success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(advice.isFinishing());
    }

    @Test
    public void newerVersionShowsTheDotAndLeadsToTheDownload() throws Exception {
        signInToPersonCentre();
        // This flag is set by the version check that runs after sign-in, and the about screen
        // shows its dot from it.
        waitFor(() -> UuidUtil.differentVersion);
        AboutUsActivity about = open(R.id.rl_about_us, AboutUsActivity.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.point).getVisibility());

        about.findViewById(R.id.update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // Confirming the update dialog opens VersionUpdateActivity, which passes the download URL
        // to a viewer and finishes.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent update = shadowOf(about).getNextStartedActivity();
        assertEquals(VersionUpdateActivity.class.getName(), update.getComponent().getClassName());
        VersionUpdateActivity updater = Robolectric.buildActivity(VersionUpdateActivity.class, update).setup().get();
        Intent view = shadowOf(updater).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(HttpContents.downloadUrl, view.getDataString());
        assertTrue(updater.isFinishing());
    }

    @Test
    public void noDotAndAToastWhenUpToDate() throws Exception {
        // Set before sign-in, so the version check already sees no newer version.
        StubServer.setNewestVersion(1);
        signInToPersonCentre();
        AboutUsActivity about = open(R.id.rl_about_us, AboutUsActivity.class);
        assertEquals(View.GONE, about.findViewById(R.id.point).getVisibility());

        about.findViewById(R.id.update).performClick();
        waitFor(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        // When the app is up to date, the tap only shows a toast and opens no update dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
    }
}
