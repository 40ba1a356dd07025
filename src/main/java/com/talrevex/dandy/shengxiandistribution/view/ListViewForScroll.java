/*
 * A ListView that reports the height of all its rows, so the enclosing scroll view does the
 * scrolling.
 */
package com.talrevex.dandy.shengxiandistribution.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在 ScrollView 中的 ListView：按全部内容的高度测量，显示所有行。
 */
public class ListViewForScroll extends ListView {

    public ListViewForScroll(Context context) {
        super(context);
    }

    public ListViewForScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge cap makes ListView measure every row; the shift keeps the size
        // inside MeasureSpec's 30 size bits, e.g. 2147483647 >> 2 = 536870911.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
