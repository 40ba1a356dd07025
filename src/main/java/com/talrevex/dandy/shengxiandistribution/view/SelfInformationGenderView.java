/*
 * A popup inflated from R.layout.popup_gender. Its two choice buttons share the caller's listener,
 * which tells them apart by view id, while the cancel button only dismisses the popup.
 */
package com.talrevex.dandy.shengxiandistribution.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.talrevex.dandy.shengxiandistribution.R;

/**
 * 性别选择弹窗：“男”“女”交给调用者的监听器，“取消”关闭弹窗。
 */
public class SelfInformationGenderView extends PopupWindow {

    public SelfInformationGenderView(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View menuView = LayoutInflater.from(context).inflate(R.layout.popup_gender, null);
        Button btn1 = (Button) menuView.findViewById(R.id.btn1);
        Button btn2 = (Button) menuView.findViewById(R.id.btn2);
        Button btnCancel = (Button) menuView.findViewById(R.id.btn_cancel);
        // The choice buttons do not dismiss the popup here, so the caller's listener has to call
        // dismiss after a choice.
        btn1.setOnClickListener(itemsOnClick);
        btn2.setOnClickListener(itemsOnClick);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the popup receive the back key; with outside touch on, a tap outside closes
        // it.
        setFocusable(true);
        setOutsideTouchable(true);
        // 设置背景后点击窗口外部才能关闭
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
