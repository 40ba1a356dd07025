/*
 * Tests the forgotten-password screen, opened from the sign-in screen's link. type enters text one
 * character at a time at the cursor, so the screen's phone spacing runs as it would during typing.
 * The first test asks for an SMS code, watches the 60-second countdown on the code button, resets
 * the password with the code the server issued and signs in with the new password. The second test
 * submits the form after each entry, expecting an error on only the first bad field. A wrong code
 * ends with a failure toast.
 */
package com.talrevex.dandy.shengxiandistribution;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talrevex.dandy.shengxiandistribution.activity.LoginActivity;
import com.talrevex.dandy.shengxiandistribution.activity.RetrievePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: reset a forgotten password by SMS code; the form's checks and the phone's spacing. */
public class RetrievePasswordTest extends AppTestBase {
    /**
     * Set by open(), which every test calls first.
     */
    private RetrievePasswordActivity activity;

    /** Opens the screen from the sign-in screen's link, as the app does. */
    private void open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RetrievePasswordActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(RetrievePasswordActivity.class, intent).setup().get();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Types each character at the cursor, as a keyboard does. */
    private void type(int id, String text) {
        EditText et = field(id);
        for (char c : text.toCharArray()) {
            // Each character goes in at the cursor as a separate edit, so the text watcher that
            // spaces the phone number runs after each one.
            et.getText().insert(et.getSelectionEnd(), String.valueOf(c));
        }
    }

    private String submit(int errorField) {
        activity.findViewById(R.id.bt).performClick();
        CharSequence error = field(errorField).getError();
        // submit returns null when the given field shows no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void smsCodeResetsThePassword() throws Exception {
        open();
        type(R.id.nameEt, "13800138000");
        // Eleven digits are shown as groups of 3, 4 and 4.
        assertEquals("138 0013 8000", field(R.id.nameEt).getText().toString());
        TextView codeTv = (TextView) activity.findViewById(R.id.codeTv);
        codeTv.performClick();
        waitFor(() -> "获取成功！请注意短信查收".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second the code button shows 59s and stays disabled until the countdown ends.
        assertEquals("59s", codeTv.getText().toString());
        assertFalse(codeTv.isEnabled());

        // StubServer.smsCode returns the code the server issued for this number.
        type(R.id.codeEt, StubServer.smsCode("13800138000"));
        type(R.id.PswEt, "new#pw8");
        type(R.id.confirmPswEt, "new#pw8");
        activity.findViewById(R.id.bt).performClick();
        waitFor(activity::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // After 60 more seconds the countdown has ended, and the button shows its label again and
        // is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", codeTv.getText().toString());
        assertTrue(codeTv.isEnabled());

        // Signing in with the new password proves the reset reached the server.
        LoginActivity login = LoginTest.signIn("13800138000", "new#pw8");
        waitFor(login::isFinishing);
    }

    @Test
    public void formIsCheckedInOrderAndAWrongCodeFails() throws Exception {
        open();
        assertEquals("请输入账号", submit(R.id.nameEt));
        // Only the first failing field gets an error, so the code field stays clear while the
        // phone is missing.
        assertNull(field(R.id.codeEt).getError());
        // Ten digits are not a valid phone number.
        type(R.id.nameEt, "1380013800");
        assertEquals("请输入正确的手机号码", submit(R.id.nameEt));
        // Typing one more digit makes eleven, and the check moves on to the code.
        type(R.id.nameEt, "0");
        assertEquals("请输入验证码", submit(R.id.codeEt));
        assertNull(field(R.id.PswEt).getError());
        type(R.id.codeEt, "000000");
        // "abc12" has five characters, one fewer than the six needed.
        type(R.id.PswEt, "abc12");
        assertEquals("密码由数字、符号、字母组成，至少6位", submit(R.id.PswEt));
        // Typing "3" makes the password "abc123", so the next error is the confirmation mismatch
        // with "abc124".
        type(R.id.PswEt, "3");
        type(R.id.confirmPswEt, "abc124");
        assertEquals("两次密码不相同", submit(R.id.confirmPswEt));
        settle();
        // None of these submits produced a toast, so no request went out.
        assertNull(ShadowToast.getTextOfLatestToast());

        // setText replaces the confirmation, so both fields now hold "abc123".
        field(R.id.confirmPswEt).setText("abc123");
        activity.findViewById(R.id.bt).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server refuses the code "000000", and the screen stays open.
        assertEquals("修改失败,请稍后再试!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
