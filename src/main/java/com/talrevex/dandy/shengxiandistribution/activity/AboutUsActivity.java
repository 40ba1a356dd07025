/*
 * Shows an about screen with a version label and a contact line, and lets the user ask the server
 * whether a newer build exists. onCreate binds the views, wires the clicks, then fills the data.
 * The red point set in initData follows the static UuidUtil.differentVersion flag. Tapping the
 * update row runs initInternet, whose response either opens the update prompt in manageJson or
 * reports that the build is current.
 */
package com.talrevex.dandy.shengxiandistribution.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackErrorListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JsonVolleyRequestConnection;
import com.talrevex.dandy.shengxiandistribution.utils.UuidUtil;
import com.test720.auxiliary.Utils.NoBarBaseActivity;

import java.util.HashMap;

public class AboutUsActivity extends NoBarBaseActivity {
    private LinearLayout rlBack;
    private TextView mVersion;
    private TextView mConnection;
    private View mUpdate;
    private View mPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // initView must run first, since setListener and initData both dereference the view fields
        // it assigns.
        initView();
        setListener();
        initData();
    }

    private void initData() {
        mVersion.setText("版本：V1.0");
        mConnection.setText("联系我们：0000-1234567");
        // The flag is static and shared, so it holds whatever was set before this screen was
        // created. It is read once here and not re-read while the screen stays open.
        if (UuidUtil.differentVersion){
            mPoint.setVisibility(View.VISIBLE);
        }else{
            mPoint.setVisibility(View.GONE);
        }
    }

    private void initView() {
        rlBack = (LinearLayout) findViewById(R.id.ll_back);
        mVersion = getView(R.id.version);
        mConnection = getView(R.id.connection);
        mUpdate = getView(R.id.update);
        mPoint = getView(R.id.point);
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.update:
                initInternet();
                break;
            default:
                break;
        }
    }


    private void manageJson(JSONObject jsonObject) {
        // The shared flag is cleared before the prompt is shown, so the next about screen built
        // hides the point whether or not the user accepts.
        UuidUtil.differentVersion=false;
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        pDialog.setTitleText("检测到最新版本");
        pDialog.setContentText("是否更新到最新版？");
        pDialog.setConfirmText("确定");
        pDialog.setCancelText("取消");
        pDialog.setCancelable(true);
        pDialog.show();
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
               // FLAG_ACTIVITY_CLEAR_TOP brings an existing VersionUpdateActivity in the task to
               // the front and finishes the activities above it, instead of stacking another copy.
               startActivity(new Intent(getApplicationContext(), VersionUpdateActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                pDialog.dismiss();
            }
        });
    }


    private void initInternet() {
        // The progress dialog is dismissed in both the success and the error callback, so every
        // answered request closes it.
        final ProgressDialog dp = ProgressDialog.show(mContext, "检测最新版本", "检测中...");
        HashMap<String, String> map = new HashMap<String, String>();
        // The installed version code is sent as a decimal string, and the server answers with a
        // code.
        map.put("version_num", MyApplication.versionCode + "");

        JsonVolleyRequestConnection.sendPostStringRequest(getApplicationContext(), HttpContents.getVerCodeAboutUs, new JSONCallbackListener() {
            @Override
            public void onResponse(String result) {
                Log.e("==TAG==", result);
                dp.dismiss();
                JSONObject jsonObject = JSON.parseObject(result.toString());
                // The code is stringified and re-parsed so a numeric and a quoted value match
                // alike. {"code":2} gives Integer 2, then "2". {"code":"2"} gives "2", parsed to
                // 2, then "2". Any other code, such as 1, counts as already up to date.
                Object code = JSON.parse(jsonObject.get("code").toString());
                if (code.toString().equals("2")) {
                    manageJson(jsonObject);
                } else {
                    ShowToast("当前已是最新版本！");
                }
            }
        }, new JSONCallbackErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ShowToast("无法连接服务器，请检查网络或稍后再试！");
                dp.dismiss();
            }
        }, map);
    }
}
