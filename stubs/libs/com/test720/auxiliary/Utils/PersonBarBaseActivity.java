// Stand-in for PersonBarBaseActivity of the test720 auxiliary library (not served by any registry).
// Written from the app's callers only; the top bar is built in code.
package com.test720.auxiliary.Utils;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * NoBarBaseActivity with a top bar of its own: a back control that finishes the screen and a
 * title set by setTitleString. setContentView puts the layout below the bar.
 */
public class PersonBarBaseActivity extends NoBarBaseActivity {
    private FrameLayout bar;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bar = new FrameLayout(this);
        bar.setBackgroundColor(Color.rgb(0x4C, 0xAF, 0x50));

        TextView back = new TextView(this);
        back.setText("< 返回");
        back.setTextColor(Color.WHITE);
        back.setTextSize(16);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(dp(12), 0, dp(12), 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

        title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        bar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        View content = getLayoutInflater().inflate(layoutResID, root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    protected void setTitleString(String text) {
        title.setText(text);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
