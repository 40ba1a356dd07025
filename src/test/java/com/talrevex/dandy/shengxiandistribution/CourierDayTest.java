/*
 * Drives one courier through a full day against StubServer. The test signs in, takes a waiting
 * order and confirms its delivery with a box number and pickup code. It then finds that order on
 * the delivered page, in its detail screen and in the delivery record. Each step waits on list
 * views or toasts, because the server's answers arrive on other threads.
 */
package com.talrevex.dandy.shengxiandistribution;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.talrevex.dandy.shengxiandistribution.activity.DistributedDetailActivity;
import com.talrevex.dandy.shengxiandistribution.activity.DistributionRecordActivity;
import com.talrevex.dandy.shengxiandistribution.activity.LoginActivity;
import com.talrevex.dandy.shengxiandistribution.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A courier's whole day, from signing in to the delivery record. */
public class CourierDayTest extends HomeTestBase {

    @Test
    public void signInTakeDeliverAndFindItInTheRecord() throws Exception {
        placePhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13700137000");
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        Fragment wait = page(main, 0);
        ListView doing = list(wait, R.id.lv_doing_distribution_list), waiting = list(wait, R.id.lv_wait_distribution_list);
        // The seed data gives this courier two waiting orders and none in progress.
        waitFor(() -> waiting.getChildCount() == 2 && doing.getChildCount() == 0);
        assertEquals("赣南脐橙", text(waiting.getChildAt(0), R.id.item_tv_goods_name));
        // Taking the first waiting order moves it from the waiting list to the in-progress list.
        tap(waiting.getChildAt(0).findViewById(R.id.distribution_this_c));
        waitFor(() -> doing.getChildCount() == 1 && waiting.getChildCount() == 1);

        tap(doing.getChildAt(0).findViewById(R.id.tv_received_c));
        // Confirming delivery opens a dialog that asks for the box number and the pickup code.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.save_num)).setText("C07");
        ((EditText) dialog.findViewById(R.id.get_goods_password)).setText("8642");
        dialog.findViewById(R.id.bt_comfirm).performClick();
        waitFor(() -> "配送成功！".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> doing.getChildCount() == 0 && waiting.getChildCount() == 1);
        // The server itself, not only the screen, must record order 16 as delivered.
        assertEquals("delivered", StubServer.orderState("16"));

        Fragment done = page(main, 1);
        ListView delivered = list(done, R.id.lv_already_distribution_list);
        // A simulated pull refreshes the delivered page so that it fetches the new order.
        pull(done.getView());
        waitFor(() -> delivered.getChildCount() == 1);
        assertEquals("订单16120016", text(delivered.getChildAt(0), R.id.item_tv_order_id));
        delivered.performItemClick(delivered.getChildAt(0), 0, 0);
        DistributedDetailActivity detail = Robolectric.buildActivity(DistributedDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The detail screen must show the box number and code entered in the dialog.
        waitFor(() -> "C07".equals(text(detail, R.id.open_num)));
        assertEquals("8642", text(detail, R.id.open_psw));

        // Check more opens DistributionRecordActivity, where this order forms the only group.
        tap(done.getView().findViewById(R.id.rl_check_more));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ExpandableListView record = Robolectric.buildActivity(DistributionRecordActivity.class, intent).setup().get().expandablelistview;
        waitFor(() -> record.getChildCount() > 0 && record.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("16120016", text(record.getChildAt(0), R.id.tv_order_id));
    }
}
