package com.talrevex.dandy.shengxiandistribution;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.talrevex.dandy.shengxiandistribution.activity.DistributedDetailActivity;
import com.talrevex.dandy.shengxiandistribution.activity.DistributionRecordActivity;
import com.talrevex.dandy.shengxiandistribution.activity.MainActivity;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: the delivered page of the home tab, its detail and the delivery record (courier 1). */
public class DeliveredTest extends HomeTestBase {

    /**
     * Counts groups from the adapter, including groups not laid out on screen, which getChildCount
     * would miss.
     */
    static int groups(ExpandableListView list) {
        return list.getExpandableListAdapter().getGroupCount();
    }

    /** Scrolls to the footer and returns its load-more button. */
    static View footerButton(ExpandableListView list) throws Exception {
        // The footer exists as a view only once the list lays out its last position. Until then
        // findViewById returns null.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.findViewById(R.id.loadMoreButton) != null);
        return list.findViewById(R.id.loadMoreButton);
    }

    /** Taps the footer's button; it waits 50 ms before asking for the next page. */
    static void loadMore(ExpandableListView list) throws Exception {
        footerButton(list).performClick();
        // Runs the button's request, which is delayed by 50 ms. A plain idle would leave it
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void deliveredNewestFirstAndTheirLockers() throws Exception {
        MainActivity main = signedIn("1");
        ListView rows = list(page(main, 1), R.id.lv_already_distribution_list);
        // 12 rows hold courier 1's delivered orders, newest first, from 16120015 down to 16120004.
        waitFor(() -> rows.getChildCount() == 12);
        assertEquals("订单16120015", text(rows.getChildAt(0), R.id.item_tv_order_id));
        assertEquals("订单16120004", text(rows.getChildAt(11), R.id.item_tv_order_id));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DistributedDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail is built from the intent the list started, so it gets whatever that intent
        // carries.
        DistributedDetailActivity detail = Robolectric.buildActivity(DistributedDetailActivity.class, intent).setup().get();
        waitFor(() -> "A12".equals(text(detail, R.id.open_num)));
        assertEquals("148011", text(detail, R.id.open_psw));
        assertEquals("赣南脐橙等2件", text(detail, R.id.tv_goods_name));

        // a refresh that finds no delivered order (courier 3 has none) empties the list
        MyApplication.uuid = "3";
        pull(page(main, 1).getView());
        // Both the adapter count and the laid-out children must reach zero. Old row views must not
        // linger.
        waitFor(() -> rows.getCount() == 0 && rows.getChildCount() == 0);
    }

    @Test
    public void recordInPagesOfTenUntilAShortPage() throws Exception {
        MainActivity main = signedIn("1");
        Fragment done = page(main, 1);
        tap(done.getView().findViewById(R.id.rl_check_more));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DistributionRecordActivity.class.getName(), intent.getComponent().getClassName());
        DistributionRecordActivity first = Robolectric.buildActivity(DistributionRecordActivity.class, intent).setup().get();
        ExpandableListView list = first.expandablelistview;
        // 10 groups is a full first page, so the footer stays.
        waitFor(() -> groups(list) == 10 && list.getChildCount() > 0);
        // out of touch mode the list may keep the footer selected when the page arrives
        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
        assertEquals("16120015", text(list.getChildAt(0), R.id.tv_order_id));
        assertEquals(1, list.getFooterViewsCount());

        loadMore(list);
        // Page 1 brings only 2 groups, 12 in all. A page shorter than 10 removes the footer.
        waitFor(() -> groups(list) == 12);
        assertEquals(0, list.getFooterViewsCount());

        // back, then a second visit starts again at page 0 with the footer to reach the rest
        first.finish();
        // Reuses the first visit's intent, so the two visits differ only in history.
        ExpandableListView again = Robolectric.buildActivity(DistributionRecordActivity.class, intent).setup().get().expandablelistview;
        waitFor(() -> groups(again) == 10);
        assertEquals(1, again.getFooterViewsCount());
        // a second tap while the page is on its way is ignored, so no empty page 2 is asked for
        View more = footerButton(again);
        // holds the server's answers: its running copy is the one in the JVM's own class loader
        synchronized (Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader())) {
            // Both taps happen while the lock is held, so the first request cannot be answered
            // before the second tap.
            tap(more);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            tap(more);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        waitFor(() -> groups(again) == 12);
        // Lets any late answer arrive. The toast below would show if an empty page had been asked
        // for.
        settle();
        assertFalse(ShadowToast.showedToast("没有配送记录！"));
    }

    @Test
    public void refreshKeepsTheListUntilANewDeliveryThenStartsOver() throws Exception {
        MyApplication.uuid = "1";
        DistributionRecordActivity record = Robolectric.buildActivity(DistributionRecordActivity.class).setup().get();
        ExpandableListView list = record.expandablelistview;
        waitFor(() -> groups(list) == 10);
        // Nothing is new since page 0, so the groups and footer stay as they were.
        pull(record.getWindow().getDecorView());
        waitFor(() -> "没有最新消息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, groups(list));
        assertEquals(1, list.getFooterViewsCount());

        // meanwhile order 1 is delivered from the courier's other phone
        serverGet(HttpContents.alreadyArrive + "?id=1&order_id=D20161201001&box_num=A21&box_pwd=246810");
        Object before = list.getExpandableListAdapter();
        pull(record.getWindow().getDecorView());
        // A new adapter shows the list was rebuilt from page 0 rather than appended to.
        waitFor(() -> list.getExpandableListAdapter() != before && groups(list) == 10);
        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
        // Order 16120001 is now the newest delivery, so it heads the list.
        assertEquals("16120001", text(list.getChildAt(0), R.id.tv_order_id));
        assertEquals(1, list.getFooterViewsCount());
        loadMore(list);
        // The delivered count grew by one, so page 1 holds 3: 10 + 3 = 13.
        waitFor(() -> groups(list) == 13);
        assertEquals(0, list.getFooterViewsCount());
    }
}
