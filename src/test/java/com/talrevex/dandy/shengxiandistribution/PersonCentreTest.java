/*
 * Tests the personal tab and the profile edit screen against the server's stored profiles.
 * openPersonTab signs courier 1 in, opens the tab and waits for the avatar. openEditInfo goes on
 * from there to EditInfoActivity and waits until the profile has loaded. chooseAndUpload writes a
 * picture to the Pictures folder, drives the album picker started by the given host, returns its
 * result to the host and checks, through profile, that the server saved an upload of the same
 * size. The tests read profile to compare what the server holds after each save with what was
 * typed, and check the refusals and a server error.
 */
package com.talrevex.dandy.shengxiandistribution;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talrevex.dandy.shengxiandistribution.activity.AboutUsActivity;
import com.talrevex.dandy.shengxiandistribution.activity.AdviceActivity;
import com.talrevex.dandy.shengxiandistribution.activity.DistributionRecordActivity;
import com.talrevex.dandy.shengxiandistribution.activity.EditInfoActivity;
import com.talrevex.dandy.shengxiandistribution.activity.MainActivity;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-11: the personal centre, the avatar upload from it and from the edit screen, and the edit screen. */
public class PersonCentreTest extends AppTestBase {
    /**
     * Kept so that a test can pause and resume MainActivity after returning from the edit screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View tab;

    /** Signs courier 1 in, opens the 我的 tab and waits for the profile and avatar. */
    private void openPersonTab() throws Exception {
        MyApplication.uuid = "1";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tv_tab_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tab = main.getSupportFragmentManager().findFragmentByTag("person").getView();
        ImageView header = (ImageView) tab.findViewById(R.id.person_header);
        // The wait ends only on a BitmapDrawable 96 px wide, meaning the avatar has been
        // downloaded and set.
        waitFor(() -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 96);// head1.png
    }

    private EditInfoActivity openEditInfo() throws Exception {
        openPersonTab();
        tab.findViewById(R.id.rl_edit_info).performClick();
        // The edit screen is built from the intent the tab started, so it gets the same extras the
        // tab passes.
        Intent intent = shadowOf(main).getNextStartedActivity();
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, intent).setup().get();
        // The phone field is filled only once the profile request has answered, so the wait marks
        // that the load is done.
        waitFor(() -> text(edit, R.id.et_phone_number).equals("13800138000"));
        return edit;
    }

    /**
     * This class extends AppTestBase, not HomeTestBase, so it keeps its own text helper.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Courier 1's profile as the server now holds it. */
    private static JSONObject profile(String cid) throws Exception {
        try (InputStream in = new URL(HttpContents.HOST + "/api/profile?cid=" + cid).openStream()) {
            // The "\A" delimiter makes the Scanner's one token the whole response body; the
            // profile sits under the "list" key.
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("list");
        }
    }

    /**
     * Puts a 120x90 picture in the Pictures folder, taps 从相册选择 in the open dialog, picks the
     * picture in the picker the host started, hands the answer back and checks the upload.
     */
    private void chooseAndUpload(Activity host, Class<? extends Activity> picker) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The assertion passes if the folder already exists or can be created.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "avatar.jpg"))) {
            // The 120x90 size is what the upload check at the end compares against.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // This relies on the host's click having just opened the dialog that contains ll_album.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_album).performClick();
        // The picker must have been started for a result, so its answer can be fed back to the
        // host.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(picker, request.intent).setup().get();
        // Item 0 is expected to be the picture written above.
        shadowOf((ListView) chooser.findViewById(android.R.id.list)).performItemClick(0);
        // The picker's result code and intent are passed on as if it had finished, and this starts
        // the host's upload.
        shadowOf(host).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        waitFor(() -> "上传成功!".equals(ShadowToast.getTextOfLatestToast()));
        String pic = profile("1").getString("pic");
        // The stored name must be "upload" plus digits plus ".jpg"; the actual name is the failure
        // message.
        assertTrue(pic, pic.matches("upload\\d+\\.jpg"));
        BufferedImage uploaded = ImageIO.read(new URL(HttpContents.imageUrl + pic));
        assertEquals(120, uploaded.getWidth());
        // The uploaded file is downloaded from the image URL, and its size must match the 120x90
        // picture.
        assertEquals(90, uploaded.getHeight());
    }

    @Test
    public void profileShownAndRowsOpenTheirScreens() throws Exception {
        openPersonTab();
        assertEquals("张三", ((TextView) tab.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13800138000", ((TextView) tab.findViewById(R.id.tv_phone_number)).getText().toString());

        // Rows and screens are paired by index; each click must start the screen at the same
        // position.
        int[] rows = {R.id.rl_advice, R.id.rl_distribution_record, R.id.rl_about_us, R.id.rl_edit_info};
        Class<?>[] screens = {AdviceActivity.class, DistributionRecordActivity.class, AboutUsActivity.class, EditInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        tab.findViewById(R.id.rl_call_for_help).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        // The help row starts a direct phone call, not a dialer screen.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0900-0000000", call.getDataString());
    }

    @Test
    public void avatarFromPersonCentreIsUploaded() throws Exception {
        openPersonTab();
        tab.findViewById(R.id.rl_header).performClick();
        // From the personal tab the album picker is MultiImageSelectorActivity.
        chooseAndUpload(main, MultiImageSelectorActivity.class);
    }

    @Test
    public void avatarFromEditScreenIsUploaded() throws Exception {
        EditInfoActivity edit = openEditInfo();
        edit.findViewById(R.id.rl_choose_header).performClick();
        // From the edit screen the album picker is ImageSelectorActivity instead.
        chooseAndUpload(edit, ImageSelectorActivity.class);
    }

    @Test
    public void editInfoLoadsAndSavesGenderAndAge() throws Exception {
        EditInfoActivity edit = openEditInfo();
        assertEquals("张三", text(edit, R.id.et_name));
        assertEquals("男", text(edit, R.id.et_gender));
        assertEquals("30", text(edit, R.id.et_age));

        edit.findViewById(R.id.et_gender).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn2).performClick();
        assertEquals("女", text(edit, R.id.et_gender));
        ((TextView) edit.findViewById(R.id.et_name)).setText("张小三");
        ((TextView) edit.findViewById(R.id.et_age)).setText("31");
        edit.findViewById(R.id.bt_confirm_info).performClick();

        waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = profile("1");
        assertEquals("张小三", saved.getString("username"));
        // The server stores 女 as sex 2.
        assertEquals(2, saved.getIntValue("sex"));
        assertEquals(31, saved.getIntValue("age"));
        // After one second of virtual time the edit screen has started MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming MainActivity makes the personal tab reload the profile.
        controller.pause().resume();// back on the main screen, the centre shows the new name
        waitFor(() -> "张小三".equals(((TextView) tab.findViewById(R.id.tv_name)).getText().toString()));
    }

    @Test
    public void editOfTheAgeAloneKeepsTheLoadedSex() throws Exception {
        MyApplication.uuid = "3";// 王五, 女, 25
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        waitFor(() -> text(edit, R.id.et_phone_number).equals("13700137000"));
        assertEquals("女", text(edit, R.id.et_gender));
        ((TextView) edit.findViewById(R.id.et_age)).setText("26");
        edit.findViewById(R.id.bt_confirm_info).performClick();
        waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Only the age was typed, yet the saved sex is still 2, the value loaded for this courier.
        assertEquals(2, profile("3").getIntValue("sex"));
        assertEquals(26, profile("3").getIntValue("age"));
    }

    @Test
    public void editInfoRefusesThreeDigitAgeAndAnotherCouriersPhone() throws Exception {
        EditInfoActivity edit = openEditInfo();
        ((TextView) edit.findViewById(R.id.et_age)).setText("100");
        // The toast record is reset so the assertion below sees only this click's toast.
        ShadowToast.reset();
        edit.findViewById(R.id.bt_confirm_info).performClick();
        // The age check shows its toast during the click, before any request.
        assertEquals("年龄不能大于99", ShadowToast.getTextOfLatestToast());
        settle();
        // The server still holds age 30, confirming nothing was sent.
        assertEquals(30, profile("1").getIntValue("age"));// nothing was sent

        ((TextView) edit.findViewById(R.id.et_age)).setText("26");
        ((TextView) edit.findViewById(R.id.et_phone_number)).setText("13700137000");
        edit.findViewById(R.id.bt_confirm_info).performClick();
        // The phone number typed belongs to courier 3, so the server refuses the save and courier
        // 1 keeps his phone.
        waitFor(() -> "修改失败,请检查个人信息是否重复或稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800138000", profile("1").getString("phone"));

        // a server error closes the progress dialog too
        String address = HttpContents.editInfo;
        // HttpContents.editInfo is a static field, so the finally block puts the address back for
        // later tests.
        HttpContents.editInfo = HttpContents.HOST + "/api/missing";
        try {
            edit.findViewById(R.id.bt_confirm_info).performClick();
            waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            HttpContents.editInfo = address;
        }
        // The progress dialog must be closed after the error toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
