/*
 * Shows the phone-and-password form unless a saved login already exists, in which case it goes
 * straight to MainActivity. A tap on the login button checks the two trimmed fields. It then posts
 * them to HttpContents.login through JsonVolleyRequestConnection while a progress dialog covers
 * the screen. fastjson parses the reply into Login1. On success the id, name and password go into
 * MyApplication's static fields, the phone and name go into the PREFS_CONF preferences, and
 * MainActivity replaces this screen. The forgot-password link opens RetrievePasswordActivity.
 */
package com.talrevex.dandy.shengxiandistribution.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;
import com.talrevex.dandy.shengxiandistribution.bean.Login1;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackErrorListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JsonVolleyRequestConnection;
import com.talrevex.dandy.shengxiandistribution.utils.UuidUtil;
import com.test720.auxiliary.Utils.NoBarBaseActivity;

import java.util.HashMap;

/**
 * 登录界面：手机号和密码登录，已登录时直接进入主界面
 */
public class LoginActivity extends NoBarBaseActivity {
    /**
     * Keys in the PREFS_CONF preferences; AdviceActivity reads the phone and name back with them.
     */
    public static final String TEL = "tel";
    public static final String USER_NAME = "user_name";
    private EditText etPhone;
    private EditText etPassword;
    private Button btLogin;
    private TextView tvForgetPassword;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MyApplication restores the saved uuid at start; a saved login skips the form.
        if (!"".equals(MyApplication.uuid)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning here skips setContentView and the listener setup, which would otherwise
            // run on an activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_login);

        initView();
        setListener();
    }

    private void initView() {
        etPhone = getView(R.id.et_phone);
        etPassword = getView(R.id.et_password);
        btLogin = getView(R.id.bt_login);
        tvForgetPassword = getView(R.id.tv_forget_password);
    }

    private void setListener() {
        // The activity itself is the listener for both views, and onClick tells them apart by view
        // id.
        btLogin.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                checkLogin();
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(mContext, RetrievePasswordActivity.class));
                break;
            default:
                break;
        }
    }

    private void checkLogin() {
        String phone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // The phone is checked first, so when both fields are empty only the phone shows an error.
        // Because the text is trimmed, a field holding only spaces counts as empty.
        if (phone.equals("")) {
            etPhone.setError("请输入账号");
            etPhone.requestFocus();
        } else if (password.equals("")) {
            etPassword.setError("请输入密码");
            etPassword.requestFocus();
        } else {
            login(phone, password);
        }
    }

    /**
     * password is final so the anonymous success callback can read it later. The phone is only
     * needed inside the request map.
     */
    private void login(String phone, final String password) {
        // Kept in a field so that either callback can dismiss it, and both the success and the
        // error callback do so first.
        pd = ProgressDialog.show(mContext, null, "登录中，请稍后···");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tel", phone);
        map.put("password", password);

        JsonVolleyRequestConnection.sendPostStringRequest(getApplicationContext(), HttpContents.login, new JSONCallbackListener() {
            @Override
            public void onResponse(String result) {
                Log.e("==TAG==", result);
                // The dialog is dismissed before parsing, so a reply that fastjson cannot parse
                // still leaves no dialog on screen.
                pd.dismiss();
                Login1 login1 = JSON.parseObject(result, Login1.class);
                // Code 1 is a successful sign-in; any other code means a wrong phone or password
                // or a disabled account.
                if (login1.getCode() == 1) {
                    MyApplication.uuid = login1.getCid();
                    MyApplication.username = login1.getUsername();
                    MyApplication.password = password;
                    // commit writes synchronously on this thread, so the phone and name are stored
                    // before this screen finishes.
                    SharedPreferences settings = getSharedPreferences("PREFS_CONF", MODE_PRIVATE);
                    settings.edit()
                            .putString(TEL, login1.getTel())
                            .putString(USER_NAME, login1.getUsername())
                            .commit();
                    // Runs only after MyApplication.uuid, username and password hold the new
                    // login.
                    UuidUtil.saveLoginInfo(LoginActivity.this);
                    startActivity(new Intent(mContext, MainActivity.class));
                    // finish drops the login screen, so Back from MainActivity does not lead back
                    // to the form.
                    finish();
                } else {
                    ShowToast("账号或密码错误");
                }
            }
        }, new JSONCallbackErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a message; the typed phone and password stay in the
                // fields for a retry.
                pd.dismiss();
                ShowToast("无法连接服务器，请检查网络或稍后再试！");
            }
        }, map);
    }
}
