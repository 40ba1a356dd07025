/*
 * One row of SwipeMenuListView. It holds two children: the adapter's content view, which fills the
 * row, and a horizontal strip of menu buttons laid out just past the row's right edge. The list
 * drives it through setOffset while dragging, settle on release, and open and close. The row's
 * scrollX is the only open state. position is set again on each bind and is reported when a button
 * is clicked.
 */
package com.talrevex.dandy.shengxiandistribution.swipeListView;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * SwipeMenuListView 的一行：左边是适配器给出的行视图，右边(隐藏在行外)是菜单。
 * 横向滚动本视图(scrollX 从 0 到菜单宽度)即可露出菜单。
 */
class SwipeMenuLayout extends ViewGroup {

    private final SwipeMenuListView listView;
    private final View contentView;
    private final LinearLayout menuView;
    private final SwipeMenu menu;
    /**
     * The sum of all item widths. It is the largest scroll offset and the point that settle
     * measures half of.
     */
    private int menuWidth;
    private int position;

    SwipeMenuLayout(SwipeMenuListView listView, View contentView, SwipeMenu menu) {
        super(listView.getContext());
        this.listView = listView;
        this.contentView = contentView;
        this.menu = menu;

        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // addView gives the content new params, so onMeasure can read
        // contentView.getLayoutParams() without a null check. The content's own height is kept, or
        // WRAP_CONTENT if it had none.
        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));

        menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView tv = new TextView(getContext());
            tv.setBackgroundDrawable(item.getBackground());
            tv.setGravity(Gravity.CENTER);
            tv.setText(item.getTitle());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            tv.setTextColor(item.getTitleColor());
            // Copied into a final local so that each button's listener reports its own index.
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwipeMenuLayout.this.listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        // Added after the content so that child order is content first, then menu.
        addView(menuView);
    }

    View getContentView() {
        return contentView;
    }

    SwipeMenu getMenu() {
        return menu;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    boolean isOpen() {
        // True for any positive scroll, including a row still only partly dragged.
        return getScrollX() > 0;
    }

    /**
     * 拖动中：露出 offset 像素的菜单(限制在 0 到菜单宽度之间)
     */
    void setOffset(int offset) {
        // With a 360-pixel menu, 500 becomes 360 and -40 becomes 0, so the row can neither slide
        // right past its edge nor past the full menu.
        scrollTo(Math.max(0, Math.min(offset, menuWidth)), 0);
    }

    /**
     * 松手：拖过菜单宽度的一半则打开，否则关闭
     */
    void settle() {
        // With a 360-pixel menu, a scroll of 181 gives 362 and opens the row, while exactly 180
        // gives 360 and closes it.
        if (getScrollX() * 2 > menuWidth) {
            open();
        } else {
            close();
        }
    }

    void open() {
        scrollTo(menuWidth, 0);
    }

    void close() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // The content is measured against the row's own spec using its params, and its height then
        // sets the row's height.
        contentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
        int height = contentView.getMeasuredHeight();
        // The menu is forced to exactly menuWidth by the content's height, so the buttons are as
        // tall as the row.
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The row's own width excludes the menu, so the menu lies outside the row's bounds and
        // appears only when the row is scrolled.
        setMeasuredDimension(contentView.getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        // The menu starts at x = width. A scrollX of s moves it s pixels into view, and at s =
        // menuWidth it is fully shown.
        menuView.layout(width, 0, width + menuWidth, contentView.getMeasuredHeight());
    }
}
