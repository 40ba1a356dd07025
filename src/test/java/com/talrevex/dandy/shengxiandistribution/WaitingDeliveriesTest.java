/*
 * Drives the waiting page of MainActivity's home tab for courier "1" against the in-process
 * StubServer. The page holds two list views: the order in hand, and the waiting orders sorted
 * nearest first. Each test calls open() first, which fills the fields and waits until the rows
 * from the server's seed data are shown. The tests then act through the rows, dialogs and
 * pull-to-refresh, and check both what the rows show and the server's state through
 * StubServer.orderState and StubServer.position.
 */
package com.talrevex.dandy.shengxiandistribution;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.talrevex.dandy.shengxiandistribution.activity.DistributingDetailActivity;
import com.talrevex.dandy.shengxiandistribution.activity.MainActivity;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: the waiting page of the home tab and the detail of its rows (courier 1). */
public class WaitingDeliveriesTest extends HomeTestBase {
    /**
     * Set by open() at the start of each test and read by the helpers below.
     */
    private MainActivity main;
    private Fragment wait;
    private ListView doing, waiting;

    private void open() throws Exception {
        main = signedIn("1");
        wait = page(main, 0);
        doing = list(wait, R.id.lv_doing_distribution_list);
        waiting = list(wait, R.id.lv_wait_distribution_list);
        // Rows arrive from an asynchronous server answer, so the test waits; the seed gives
        // courier 1 one order in hand and two waiting orders.
        waitFor(() -> doing.getChildCount() == 1 && waiting.getChildCount() == 2);
    }

    /**
     * Reads the take control of the first waiting row; it is disabled while an order is in hand,
     * matching the server's /api/take, which refuses a second "doing" order.
     */
    private boolean takeEnabled() {
        return waiting.getChildAt(0).findViewById(R.id.distribution_this_c).isEnabled();
    }

    /**
     * Tapping the received control of the row in hand opens a dialog; the newest dialog is taken
     * to be that one, and its locker number and pickup password are filled before confirming.
     */
    private void confirm(String box, String password) {
        tap(doing.getChildAt(0).findViewById(R.id.tv_received_c));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.save_num)).setText(box);
        ((EditText) dialog.findViewById(R.id.get_goods_password)).setText(password);
        dialog.findViewById(R.id.bt_comfirm).performClick();
    }

    @Test
    public void deliverTheOrderInHandThenTakeTheNearest() throws Exception {
        open();
        assertEquals("有机菠菜等2件", text(doing.getChildAt(0), R.id.tv_goods_name));
        // The server sends distances in whole metres, which the row shows as kilometres: 4378 m
        // becomes "4.378KM".
        assertEquals("4.378KM", text(doing.getChildAt(0), R.id.tv_range2));
        assertEquals("西红柿等3件", text(waiting.getChildAt(0), R.id.item_tv_goods_name));
        // The server sorts waiting rows by distance, so 3.608 km comes before 10.908 km.
        assertEquals("3.608KM", text(waiting.getChildAt(0), R.id.item_tv_range));
        assertEquals("10.908KM", text(waiting.getChildAt(1), R.id.item_tv_range));
        // The phone's fix was uploaded to the server as {lng, lat} when the page loaded.
        assertArrayEquals(new double[]{116.40, 39.91}, StubServer.position("1"), 1e-9);
        // Taking a new order stays disabled while one is in hand.
        assertFalse(takeEnabled());

        confirm("A21", "246810");
        waitFor(() -> "配送成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("delivered", StubServer.orderState("1"));
        // After a successful delivery the page reloads: the row in hand goes away, the delivered
        // order does not join the waiting list, and taking is allowed again.
        waitFor(() -> doing.getChildCount() == 0 && waiting.getChildCount() == 2 && takeEnabled());

        // Takes the nearest waiting order, which is order "3" in the seed.
        tap(waiting.getChildAt(0).findViewById(R.id.distribution_this_c));
        waitFor(() -> doing.getChildCount() == 1 && waiting.getChildCount() == 1);
        assertEquals("doing", StubServer.orderState("3"));
        assertEquals("西红柿等3件", text(doing.getChildAt(0), R.id.tv_goods_name));
        assertFalse(takeEnabled());
    }

    @Test
    public void emptyLockerNumberFailsAndAPullShowsChangesMadeElsewhere() throws Exception {
        open();
        // An empty locker number is refused by the server's /api/arrive, so the order stays
        // "doing" and the row remains.
        confirm("", "246810");
        waitFor(() -> "配送失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("doing", StubServer.orderState("1"));
        assertEquals(1, doing.getChildCount());

        // the courier's other phone confirms it
        serverGet(HttpContents.alreadyArrive + "?id=1&order_id=D20161201001&box_num=A21&box_pwd=246810");
        pull(wait.getView());
        waitFor(() -> doing.getChildCount() == 0 && waiting.getChildCount() == 2 && takeEnabled());
    }

    @Test
    public void detailOfAWaitingAndOfADoingOrder() throws Exception {
        open();
        // The click only records the intent; the test builds the detail activity from that intent
        // itself.
        waiting.performItemClick(waiting.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DistributingDetailActivity.class.getName(), intent.getComponent().getClassName());
        DistributingDetailActivity detail = Robolectric.buildActivity(DistributingDetailActivity.class, intent).setup().get();
        // The detail texts arrive from the server's /api/detail answer, so the test waits for the
        // first of them.
        waitFor(() -> "明天晚上".equals(text(detail, R.id.get_time)));
        assertEquals("西红柿等3件", text(detail, R.id.tv_goods_name));
        assertEquals("￥40.60", text(detail, R.id.tv_goods_price));

        doing.performItemClick(doing.getChildAt(0), 0, 0);
        intent = shadowOf(main).getNextStartedActivity();
        DistributingDetailActivity detail2 = Robolectric.buildActivity(DistributingDetailActivity.class, intent).setup().get();
        waitFor(() -> "今天中午".equals(text(detail2, R.id.get_time)));
        assertEquals("有机菠菜等2件", text(detail2, R.id.tv_goods_name));
        assertEquals("￥30.80", text(detail2, R.id.tv_goods_price));
        assertEquals("陈静", text(detail2, R.id.get_personal_name));
        assertEquals("13512345602", text(detail2, R.id.et_phone_number));
    }

    @Test
    public void oneNetworkListenerUntilDestroyAndNoneWithoutALocationPermission() throws Exception {
        // Sets the signed-in courier directly instead of going through the login screen.
        MyApplication.uuid = "1";
        placePhone();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment home = page(controller.get(), 0);
        // Two pulls both reload the page, yet exactly one location listener must stay registered.
        pull(home.getView());
        pull(home.getView());
        settle();
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        assertEquals(1, lm.getLocationUpdateListeners().size());
        // Destroying the activity must unregister the listener.
        controller.pause().stop().destroy();
        assertEquals(0, lm.getLocationUpdateListeners().size());

        // With both location permissions denied, a fresh sign-in must register no listener at all.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        signedIn("1");
        assertEquals(0, lm.getLocationUpdateListeners().size());
    }
}
