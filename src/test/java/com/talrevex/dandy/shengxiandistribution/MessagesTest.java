/*
 * Drives the messages tab against a server that holds 23 messages, listed newest first in pages of
 * 10. openMessages builds a fresh MainActivity, switches to the tab and waits for page 0. rows
 * counts the list without its load-more footer, rowView scrolls a row into view before reading it,
 * and loadMore taps the footer. swipeLeft sends a finger drag that uncovers a row's delete button.
 * The tests check paging down to the short last page, a refresh that changes nothing, and a delete
 * that reloads from page 0.
 */
package com.talrevex.dandy.shengxiandistribution;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevex.dandy.shengxiandistribution.activity.MainActivity;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the messages tab (MyMessageFragment1) against the stand-in server's 23 messages. */
public class MessagesTest extends AppTestBase {
    /**
     * Both fields are reset by each call to openMessages, so after a second call they point at the
     * new activity's views.
     */
    private View tab;
    private ListView list;

    private void openMessages() throws Exception {
        MyApplication.uuid = "1";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tab = main.getSupportFragmentManager().findFragmentByTag("message").getView();
        list = (ListView) tab.findViewById(R.id.lv_my_message_list);
        // Page 0 holds 10 rows; the footer is not counted in rows().
        waitFor(() -> rows() == 10);
    }

    private int rows() {
        // getCount includes the footer view, so it is subtracted; for example, 11 entries with 1
        // footer give 10 rows.
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Scrolls row i into sight and returns its view once laid out. */
    private View rowView(int i) throws Exception {
        list.setSelection(i);
        // Child indexes are relative to the first visible row, so the wait lasts until layout is
        // done and row i is on screen; with row 5 first visible, row 9 is child 4.
        waitFor(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= i && i <= list.getLastVisiblePosition());
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private String row(int i) throws Exception {
        return ((TextView) rowView(i).findViewById(R.id.item_tv_message_content)).getText().toString();
    }

    private void loadMore() throws Exception {
        tab.findViewById(R.id.loadMoreButton).performClick();
        // The looper is idled 50 ms of virtual time so that the footer's delayed page request is
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Drags a row 300 px to the left, as a finger would. */
    private void swipeLeft(View row) {
        // The drag starts 10 px inside the list's right edge, at the vertical centre of the row.
        float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 30 px, 10 ms apart, carry the finger 300 px left; ACTION_UP at 110 ms
            // ends the drag at x - 300.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - 30 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 300, y, 0));
    }

    @Test
    public void newestPageFirstAndRowTapShowsDetail() throws Exception {
        openMessages();
        // The newest page shows messages 23 down to 14: ten rows, with row 9 holding message 14.
        assertTrue(row(0).contains("第23条"));
        assertTrue(row(9).contains("第14条"));
        assertEquals(1, list.getFooterViewsCount());

        list.performItemClick(rowView(0), 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        TextView content = (TextView) detail.getWindow().getDecorView().findViewById(R.id.item_tv_message_content);
        assertEquals(row(0), content.getText().toString());
    }

    @Test
    public void loadMoreUntilShortPageAndRefreshKeepsPage() throws Exception {
        openMessages();
        loadMore();
        // The second page appends messages 13 to 4, so row 10 holds message 13.
        waitFor(() -> rows() == 20);
        assertTrue(row(10).contains("第13条"));

        // Pull to refresh at the top: the first id is unchanged, so the rows and page stay.
        rowView(0);
        pull(tab);
        waitFor(() -> "没有最新消息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, rows());

        loadMore();
        // The third page has only 3 messages; a short page removes the footer and brings the total
        // to 23.
        waitFor(() -> rows() == 23);
        assertEquals(0, list.getFooterViewsCount());
        assertTrue(row(22).contains("第1条"));

        // a later visit starts again at page 0 with a working footer
        openMessages();
        assertTrue(row(0).contains("第23条"));
        loadMore();
        waitFor(() -> rows() == 20);
    }

    @Test
    public void swipeDeleteAfterTheLastPageReloadsWithTheFooter() throws Exception {
        openMessages();
        loadMore();
        waitFor(() -> rows() == 20);
        loadMore();
        waitFor(() -> rows() == 23 && list.getFooterViewsCount() == 0);
        assertTrue(row(1).contains("第22条"));
        View second = rowView(1);
        ArrayList<View> found = new ArrayList<>();
        second.findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // Before the swipe the delete button has no visible area on screen.
        assertFalse(found.get(0).getGlobalVisibleRect(new Rect()));
        swipeLeft(second);
        assertTrue(found.get(0).getGlobalVisibleRect(new Rect()));
        found.get(0).performClick();

        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The delete reloads page 0 from the 22 remaining messages, so row 1 now holds message 21.
        waitFor(() -> rows() == 10 && row(1).contains("第21条"));
        assertTrue(row(0).contains("第23条"));
        // Without message 22, page 0 runs 23, 21, 20 … 13, so row 9 holds message 13, and the
        // footer is back.
        assertTrue(row(9).contains("第13条"));
        assertEquals(1, list.getFooterViewsCount());
        loadMore();
        waitFor(() -> rows() == 20);
        loadMore();
        // 22 messages make pages of 10, 10 and 2, so the third tap ends at 22 rows.
        waitFor(() -> rows() == 22);
    }
}
