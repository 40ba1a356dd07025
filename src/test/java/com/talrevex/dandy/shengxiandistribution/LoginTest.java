/*
 * Checks sign-in end to end against the test server. signIn fills a fresh LoginActivity's form and
 * presses its button, and restartApp imitates a new process by clearing MyApplication.uuid and
 * calling the application's onCreate again. The first test signs in, then restarts and expects the
 * saved login to skip the form and start MainActivity. It then signs out through the personal
 * tab's confirm dialog and expects the form to stay after the next restart. The second test covers
 * the field errors and a wrong password, after which uuid stays empty.
 */
package com.talrevex.dandy.shengxiandistribution;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.talrevex.dandy.shengxiandistribution.activity.LoginActivity;
import com.talrevex.dandy.shengxiandistribution.activity.MainActivity;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: sign in, the saved login on the next start, sign out; the form's checks. */
public class LoginTest extends AppTestBase {

    /** Fills the sign-in form as a person would and presses the button. */
    static LoginActivity signIn(String phone, String password) {
        // The activity has already run create and resume when the fields are filled, so the
        // button's click handler reads exactly the text set here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    /** A new process: the statics are lost and the application starts again. */
    static void restartApp() {
        // onCreate runs again on the same application object, so only what it rebuilds from saved
        // storage comes back; uuid is emptied first so the in-memory value cannot carry the login
        // over.
        MyApplication.uuid = "";
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Test
    public void signInIsKeptUntilSignOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = signIn("13800138000", "123456");
        // Finishing marks a successful sign-in; the intent it started is kept so that MainActivity
        // can be rebuilt from it later.
        waitFor(login::isFinishing);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        restartApp();
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the login saved, the activity finishes during setup and never shows its form, so
        // et_phone cannot be found.
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.et_phone));
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        activity.findViewById(R.id.tv_tab_person).performClick();
        settle();
        // The personal fragment is found by its tag "person" only after the tab click and settle
        // have shown it.
        activity.getSupportFragmentManager().findFragmentByTag("person").getView()
                .findViewById(R.id.bt_login_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The sign-out confirmation is a SweetAlert dialog, so its button id comes from that
        // library's R class.
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        restartApp();
        Activity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After sign-out the restart must not find a saved login, so this time the form stays open
        // and is visible.
        assertFalse(form.isFinishing());
        assertTrue(form.findViewById(R.id.et_phone).isShown());
    }

    @Test
    public void emptyFieldSendsNothingAndWrongPasswordIsToldApart() throws Exception {
        LoginActivity login = signIn("", "123456");
        assertEquals("请输入账号", ((EditText) login.findViewById(R.id.et_phone)).getError().toString());
        login = signIn("13800138000", "");
        assertEquals("请输入密码", ((EditText) login.findViewById(R.id.et_password)).getError().toString());
        // Once settled, neither a dialog nor a toast exists, which shows that the two empty-field
        // cases sent no request.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        login = signIn("13800138000", "654321");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A wrong password comes back from the server as a toast, and the screen stays open with
        // nothing started.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", MyApplication.uuid);
    }
}
