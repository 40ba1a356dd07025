/*
 * A ListView whose rows slide left to show a menu. setAdapter wraps the adapter so that each row
 * is a SwipeMenuLayout. On each press, touchDown records the start point and the touched row and
 * closes any other open row. Once a move is mostly horizontal and beyond the touch slop, the list
 * takes the gesture. Each move then sets the row's offset, and release settles it open or closed.
 * openView remembers the row that stayed open so that the next press elsewhere can close it.
 */
package com.talrevex.dandy.shengxiandistribution.swipeListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可侧滑出菜单的 ListView：向左拖动一行露出由 SwipeMenuCreator 创建的菜单，
 * 松手时拖过菜单宽度一半则打开，否则关闭；点击菜单项回调 OnMenuItemClickListener 并关闭该行。
 * 通过 addFooterView/addHeaderView 添加的行没有菜单。
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * The system's scaled drag threshold in pixels; a horizontal move must exceed it before a
     * swipe starts.
     */
    private final int touchSlop;

    private float downX;
    private float downY;
    /**
     * The row's scroll at press time, so dragging an already open row continues from where it is.
     * With a 360-pixel menu, dragging it 100 pixels to the right gives 360 + (downX - x) = 260.
     */
    private int downOffset;
    private SwipeMenuLayout touchView;// 正在触摸的行
    private SwipeMenuLayout openView;// 已打开菜单的行
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through unwrapped, clearing the list as ListView normally does.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(this, adapter));
    }

    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        if (onMenuItemClickListener != null) {
            // position comes from the last setPosition in SwipeMenuAdapter.getView, and index is
            // the item's place in the menu.
            onMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        }
        layout.close();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A child that handles the press itself keeps the down event away from
                // onTouchEvent, so the start point is taken here. When onTouchEvent also sees the
                // down, it records the same values again.
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // 按在已打开的菜单上再横向拖动时，从菜单项手里接过事件
                if (startSwipeIfNeeded(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true from onInterceptTouchEvent sends the rest of the gesture here and
                // a cancel to the child.
                if (!swiping && startSwipeIfNeeded(ev)) {
                    // ListView 自己的点击/按下状态作废
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    touchView.setOffset(downOffset + (int) (downX - ev.getX()));
                    // Consuming the move keeps ListView from scrolling vertically during the
                    // swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // If the row settles closed, openView is left as it was.
                    touchView.settle();
                    if (touchView.isOpen()) {
                        openView = touchView;
                    }
                    // Consuming the release keeps ListView from treating the swipe as a click on
                    // the row.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void touchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        int position = pointToPosition((int) downX, (int) downY);
        // pointToPosition gives an adapter position, and subtracting the first visible position
        // turns it into an index among the visible children.
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        // Header and footer rows are not SwipeMenuLayout, so touchView is null for them and no
        // swipe can start.
        touchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        // 按在别的行上时，收起已打开的菜单
        if (openView != null && openView != touchView) {
            openView.close();
            openView = null;
        }
        downOffset = touchView == null ? 0 : touchView.getScrollX();
    }

    private boolean startSwipeIfNeeded(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        float dx = Math.abs(ev.getX() - downX);
        // Horizontal movement must beat both the slop and the vertical movement. With a slop of
        // 16, dx 20 and dy 10 start a swipe, while dx 20 and dy 25 leave the gesture to list
        // scrolling.
        if (touchView != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            swiping = true;
            if (getParent() != null) {
                // This stops an enclosing scrolling parent from taking over the gesture once the
                // swipe has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }
}
