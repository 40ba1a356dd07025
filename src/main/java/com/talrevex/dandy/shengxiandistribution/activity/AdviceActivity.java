/*
 * Collects free-text feedback and posts it together with the phone number and user name saved at
 * login. onCreate binds the views and creates a Volley queue, loads the two identity values from
 * the PREFS_CONF preferences, then wires the clicks. The submit row checks that the text box is
 * not empty and calls uploadAdvice. Its response picks a toast by the returned code and, on
 * success, clears the box and closes the screen. onDestroy stops the queue created in initVolley.
 */
package com.talrevex.dandy.shengxiandistribution.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.bean.EditInformation;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackErrorListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JsonVolleyRequestConnection;
import com.sdsmdg.tastytoast.TastyToast;
import com.test720.auxiliary.Utils.L;
import com.test720.auxiliary.Utils.NoBarBaseActivity;
import com.test720.auxiliary.Utils.T;

import java.util.HashMap;

public class AdviceActivity extends NoBarBaseActivity {
    private LinearLayout rlBack;
    private EditText etAdvice;
    private RequestQueue mQueue;
    /**
     * Filled in initData. These stay empty strings when no login values were saved, and are then
     * sent empty.
     */
    private String tel;
    private String userNmae;
    private RelativeLayout rlPresentAdvice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);

        initView();
        initData();
        setListener();
    }

    private void initData() {
        SharedPreferences settings = getSharedPreferences("PREFS_CONF", MODE_PRIVATE);
         tel = settings.getString(LoginActivity.TEL, "");
        userNmae = settings.getString(LoginActivity.USER_NAME, "");
    }

    private void initView() {
        rlBack = (LinearLayout) findViewById(R.id.ll_back);
        rlPresentAdvice = (RelativeLayout) findViewById(R.id.rl_present_advice);
        etAdvice = (EditText) findViewById(R.id.et_advice);

        initVolley();
    }

    private void initVolley() {
        // The null check keeps a repeated call from creating a second queue. onDestroy relies on
        // the queue existing, which holds because onCreate reaches initVolley through initView.
        if (mQueue == null)
            mQueue = Volley.newRequestQueue(getApplicationContext());
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        rlPresentAdvice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_present_advice:
                // Only an exact empty string is rejected. Text made only of spaces passes and is
                // uploaded.
                if (etAdvice.getText().toString().equals("")){
                    TastyToast.makeText(this, "内容不能为空", TastyToast.LENGTH_LONG, TastyToast.WARNING);
                }else{
                    uploadAdvice();
                }
                break;
            default:
                break;
        }
    }

    private void uploadAdvice() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tel", tel);
        map.put("username", userNmae);
        map.put("content", etAdvice.getText().toString());
        // Logs the three fields as a query-style string for debugging. The request itself carries
        // them in the parameter map passed below.
        L.e("===AdviceCode===", "?tel=" + tel + "&username=" + userNmae + "&content=" + etAdvice.getText().toString());
        JsonVolleyRequestConnection.sendPostStringRequest(getApplicationContext(), HttpContents.feedBack, new JSONCallbackListener() {
            @Override
            public void onResponse(String result) {
                Log.e("===TAF===", result.toString());
                EditInformation editInformation = new EditInformation();
                String responseString = result.toString();

                JSONObject jsonObject = JSON.parseObject(responseString);
                editInformation = JSON.parseObject(jsonObject.toString(), EditInformation.class);

                // A missing code shows a server error. "0" and any unrecognised value such as "2"
                // show failure messages, and only "1" counts as success.
                if (editInformation.getCode() == null) {
                    T.showShort(getApplicationContext(), "服务器错误");
                } else if (editInformation.getCode().equals("0")) {
                    T.showShort(getApplicationContext(), "修改失败!");
                } else if (editInformation.getCode().equals("1")) {
                    TastyToast.makeText(getApplicationContext(), "提交成功", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    // Clearing the text at 800 ms and finishing at 3500 ms leaves the success
                    // toast visible before the screen closes. Both handlers bind to the looper of
                    // the thread running this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            etAdvice.setText("");
                        }
                    }, 800);
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            finish();
                            // Returning false lets the Handler's own handleMessage run as well,
                            // and that method does nothing here because Handler is not subclassed.
                            return false;
                        }
                    }).sendEmptyMessageDelayed(0, 3500);
                } else {
                    T.showShort(getApplicationContext(), "登录错误!");
                }
            }
        }, new JSONCallbackErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("===error===", error.toString());
                T.showShort(getApplicationContext(), "服务器异常");
            }
        }, map);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }
}
