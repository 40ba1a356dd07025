/*
 * Password-reset screen with two requests. The phone field is reformatted live into 3-4-4 groups
 * with spaces, and the spaces are stripped again before validation and sending. Tapping codeTv
 * posts the number to the messageCode endpoint. Any response starts a 60-second lockout of that
 * button. Tapping bt validates every field in order and then posts tel, auth_code and new_pwd to
 * resetPwd, closing the screen when the reply code is 1. Both requests share mQueue, which
 * initViews creates, and the stringRequest field, which onDestroy uses to cancel a code request
 * that is still pending.
 */
package com.talrevex.dandy.shengxiandistribution.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.bean.ForgetPassword;
import com.talrevex.dandy.shengxiandistribution.bean.GainCode;
import com.talrevex.dandy.shengxiandistribution.utils.FastJsonTools;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.L;
import com.talrevex.dandy.shengxiandistribution.utils.RegexUtil;
import com.test720.auxiliary.Utils.PersonBarBaseActivity;
import com.test720.auxiliary.Utils.T;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 */

public class RetrievePasswordActivity extends PersonBarBaseActivity {
    /**
     * Holds the phone number as displayed, with spaces after the third and seventh digits, so
     * every reader strips spaces before use.
     */
    private EditText nameEt;
    private ImageView removeIv;
    private EditText codeEt;
    private TextView codeTv;

    private EditText PswEt;
    private EditText confirmPswEt;
    private Button bt;
    private ProgressDialog pd;
    private RequestQueue mQueue;
    private StringRequest stringRequest;
    /**
     * Each holds the most recently parsed reply of its request; a new response replaces it.
     */
    private GainCode gainCode;
    private ForgetPassword forgetPsw;
    /**
     * Only the countdown started last is kept here, which is the one onDestroy can cancel.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        setTitleString("忘记密码");
        // initViews looks views up by id, so it must follow setContentView.
        initViews();
    }

    private void initViews() {

        nameEt = getView(R.id.nameEt);
        removeIv = getView(R.id.removeIv);
        codeEt = getView(R.id.codeEt);
        codeTv = getView(R.id.codeTv);
        PswEt = getView(R.id.PswEt);
        confirmPswEt = getView(R.id.confirmPswEt);
        bt = getView(R.id.bt);
        bt.setOnClickListener(this);
        codeTv.setOnClickListener(this);
        removeIv.setOnClickListener(this);
        //队列未被初始化
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getApplicationContext());
        }

        // 手机号按 3-4-4 格式插入空格显示
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty field hides the clear icon; any content shows it and rebuilds the
                // grouping.
                if (s != null && s.length() != 0) {
                    removeIv.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {

                        // Spaces are kept only at indexes 3 and 8, where grouping puts them, and
                        // dropped elsewhere. A missing space is inserted when the builder reaches
                        // length 4 or 9. For example, "13812345" becomes "138 1234 5".
                        if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                            sb.append(s.charAt(i));
                            if ((sb.length() == 4 || sb.length() == 9)
                                    && sb.charAt(sb.length() - 1) != ' ') {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }

                    // setText below fires this watcher again, but the second pass rebuilds an
                    // identical string, so this check ends the recursion.
                    if (!sb.toString().equals(s.toString())) {
                        int index = start + 1;
                        // Moves the cursor past an inserted space or back before a removed one.
                        // Typing the fourth digit of "1381" gives start 3 and before 0, so the
                        // index is 5, right after the "1". Deleting the space in "138 1" rebuilds
                        // "138 1" with before 1, so the index is 3.
                        if (sb.charAt(start) == ' ') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            if (before == 1) {
                                index--;
                            }
                        }

                        nameEt.setText(sb.toString());
                        nameEt.setSelection(index);
                    }
                } else {
                    removeIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Only the three views registered in initViews reach here.
        switch (v.getId()) {
            case R.id.removeIv:
                nameEt.setText("");
                removeIv.setVisibility(View.GONE);
                break;
            case R.id.codeTv:
                getVeriCode();//获取验证码
                break;
            case R.id.bt:
                submitRegister();//提交重置密码数据
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void getVeriCode() {

        String phone = nameEt.getText().toString();
        L.l(phone);
        if (phone.isEmpty() | phone.equals("")) {
            nameEt.setError("请输入账号");
            nameEt.requestFocus();
        } else {
            // Splitting on spaces and joining the pieces removes the display grouping before the
            // number is checked against the mobile pattern.
            String[] phoneStr = phone.split(" ");
            phone = "";
            for (int i = 0; i < phoneStr.length; i++) {
                phone += phoneStr[i];
            }
            L.l(phone);
            if (RegexUtil.validateMobileNumber(phone)) {
                pd = ProgressDialog.show(this, null, "获取中，请稍后···");
                stringRequest = new StringRequest(Request.Method.POST, HttpContents.messageCode, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The countdown starts on any server reply, before the reply code is read,
                        // so codeTv is locked even when the server reports failure.
                        countDown();
                        pd.dismiss();
                        Log.e("TAG-------------", response);
                        gainCode = new GainCode();
                        // The reply code selects the message: 1 means the SMS was sent, 0 means
                        // the request failed, and any other value is reported as an error.
                        gainCode = FastJsonTools.createJsonBean(response, GainCode.class);
                        if (1 == gainCode.getCode()) {
                            T.showLong(getApplicationContext(), "获取成功！请注意短信查收");

                        } else if (gainCode.getCode() == 0) {
                            T.showShort(getApplicationContext(), "获取失败,请稍后再试!");
                        } else {
                            T.showShort(getApplicationContext(), "获取错误,请稍后再试!");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        T.showShort(getApplicationContext(), "无法连接服务器，请检查网络或稍后再试！");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        // The field is read again when Volley builds the body, so the sent number
                        // is the field's content at send time with spaces removed.
                        map.put("tel", nameEt.getText().toString().replace(" ", ""));//手机号码
                        return map;
                    }
                };
                // Volley keeps no cached copy, so every tap produces a new request.
                stringRequest.setShouldCache(false);
                mQueue.add(stringRequest);
            } else {
                // Closes a dialog left from an earlier request before showing the format error.
                if (pd != null) {
                    pd.dismiss();
                }
                ShowToast("请输入正确的手机号");
            }
        }
    }

    /**
     * 获取验证码倒计时
     */
    private void countDown() {
        // The timer runs for 60,000 ms and ticks every 1,000 ms. Integer division shows, for
        // example, 59,400 ms as "59s".
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            // 计时过程
            public void onTick(long millisUntilFinished) {

                // Disabling codeTv on every tick stops a second code request while the countdown
                // runs.
                codeTv.setEnabled(false);//防止重复点击
                codeTv.setBackgroundColor(Color.GRAY);//修改显示
                codeTv.setText(millisUntilFinished / 1000 + "s");//设置倒计时时间

            }

            @Override
            // 计时完毕时触发
            public void onFinish() {
                // The button's look and label are restored so a new code can be requested.
                codeTv.setEnabled(true);
                codeTv.setBackgroundColor(Color.parseColor("#57C3E9"));
                codeTv.setText("获取验证码");
            }
        }.start();
    }

    /**
     * 校验输入并提交重置密码数据
     */
    private void submitRegister() {
        //手机号码
        String phone = nameEt.getText().toString().trim();
        L.l(phone);
        // Checks run in field order and stop at the first failure, which is marked with an error
        // on that field and usually given focus.
        if (phone.isEmpty() | phone.equals("")) {
            nameEt.setError("请输入账号");
            nameEt.requestFocus();
        } else {
            String[] phoneStr = phone.split(" ");
            phone = "";
            for (int i = 0; i < phoneStr.length; i++) {
                phone += phoneStr[i];
            }
            L.l(phone);
            if (!RegexUtil.validateMobileNumber(phone)) {
                nameEt.setError("请输入正确的手机号码");
                nameEt.requestFocus();
            } else {
                //验证码
                String code = codeEt.getText().toString().trim();
                if (code.isEmpty() | code.equals("")) {
                    codeEt.setError("请输入验证码");
                    codeEt.requestFocus();
                } else {
                    //密码
                    String Psw = PswEt.getText().toString().trim();
                    if (Psw.isEmpty() | Psw.equals("")) {
                        PswEt.setError("请输入密码");
                        PswEt.requestFocus();
                    } else if (!RegexUtil.validatePassword(Psw)) {
                        PswEt.setError("密码由数字、符号、字母组成，至少6位");
                        PswEt.requestFocus();
                    } else {
                        //确认密码
                        String cPsw = confirmPswEt.getText().toString().trim();
                        if (cPsw.isEmpty() | cPsw.equals("")) {
                            confirmPswEt.setError("请输入密码");
                            confirmPswEt.requestFocus();
                        } else if (!RegexUtil.validatePassword(cPsw)) {
                            confirmPswEt.setError("密码由数字、符号、字母组成，至少6位");
                            confirmPswEt.requestFocus();
                        } else if (!Psw.equals(cPsw)) {
                            // A mismatch only marks the confirmation field and does not move
                            // focus.
                            confirmPswEt.setError("两次密码不相同");
                        } else {//提交重置密码数据
                            mInternet();
                        }
                    }
                }
            }
        }
    }

    /**
     * 提交重置密码网络请求
     */
    private void mInternet() {
        // No progress dialog is shown for this request, so the pd check in onDestroy does not
        // cover it. The request replaces the previous one in stringRequest.
        stringRequest = new StringRequest(Request.Method.POST, HttpContents.resetPwd, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG-------------", response);
                forgetPsw = new ForgetPassword();
                forgetPsw = FastJsonTools.createJsonBean(response, ForgetPassword.class);
                // Code 1 closes the screen, 0 means the reset failed, and 2 means the number has
                // no account. Any other code is reported as an error.
                if (1 == forgetPsw.getCode()) {
                    T.showLong(getApplicationContext(), "修改成功！");
                    finish();
                } else if (forgetPsw.getCode() == 0) {
                    T.showShort(getApplicationContext(), "修改失败,请稍后再试!");
                } else if (2 == forgetPsw.getCode()) {
                    T.showShort(getApplicationContext(), "该手机号未被注册!");
                } else {
                    T.showShort(getApplicationContext(), "获取错误,请稍后再试!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                T.showShort(getApplicationContext(), "无法连接服务器，请检查网络或稍后再试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();
                map.put("tel", nameEt.getText().toString().replace(" ", ""));//手机号码
                map.put("auth_code", codeEt.getText().toString().replace(" ", ""));//验证码
                // The password is read from the confirmation field, which submitRegister has
                // checked equals the first entry after trimming.
                map.put("new_pwd", confirmPswEt.getText().toString().replace(" ", ""));//新密码
                return map;
            }
        };
        // As with the code request, the POST result is not cached.
        stringRequest.setShouldCache(false);
        mQueue.add(stringRequest);
    }

    /**
     * The countdown ends with the screen; a code request still pending (its dialog showing) is
     * cancelled with its dialog, so no answer touches the closed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            stringRequest.cancel();
        }
    }
}
