/*
 * Hosts three tab fragments in fl_container and starts on the first. Tapping one of the three tab
 * labels switches between them. The chosen label is marked with setSelected, and its fragment is
 * added once, then only shown or hidden. onCreate also posts the app's versionCode to
 * HttpContents.getVerCodeAboutUs. If the server answers with code 2, the static
 * UuidUtil.differentVersion flag is raised for later screens.
 */
package com.talrevex.dandy.shengxiandistribution.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;
import com.talrevex.dandy.shengxiandistribution.fragment.FrontPageFragment;
import com.talrevex.dandy.shengxiandistribution.fragment.MyMessageFragment1;
import com.talrevex.dandy.shengxiandistribution.fragment.PersonCenterFragment;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackErrorListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JsonVolleyRequestConnection;
import com.talrevex.dandy.shengxiandistribution.utils.UuidUtil;
import com.test720.auxiliary.Utils.NoBarBaseActivity;

import java.util.HashMap;

/**
 * 主界面：底部 首页/消息/我的 三个标签切换对应的 fragment
 */
public class MainActivity extends NoBarBaseActivity {
    /**
     * Index i in this array is the same tab index that selectTab and newFragment use, so all three
     * must stay in the same order.
     */
    private static final String[] TAGS = {"home", "message", "person"};
    private TextView tvTabHome;
    private TextView tvTabMessage;
    private TextView tvTabPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        setListener();
        // Runs on every onCreate, including after the activity is recreated. Because fragments are
        // looked up by tag, ones restored by the FragmentManager are reused rather than added a
        // second time.
        selectTab(0);
        initVersion();
    }

    private void initView() {
        tvTabHome = getView(R.id.tv_tab_home);
        tvTabMessage = getView(R.id.tv_tab_message);
        tvTabPerson = getView(R.id.tv_tab_person);
    }

    private void setListener() {
        tvTabHome.setOnClickListener(this);
        tvTabMessage.setOnClickListener(this);
        tvTabPerson.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_home:
                selectTab(0);
                break;
            case R.id.tv_tab_message:
                selectTab(1);
                break;
            case R.id.tv_tab_person:
                selectTab(2);
                break;
            default:
                break;
        }
    }

    /**
     * Each fragment is added the first time its tab is chosen and afterwards only shown or
     * hidden, so its view, list pages and nested pager stay as they were; its onResume still runs
     * whenever this activity resumes.
     */
    private void selectTab(int index) {
        // For an index from 0 to 2 exactly one label is selected. An index outside that range
        // deselects all three labels and hides every fragment.
        tvTabHome.setSelected(index == 0);
        tvTabMessage.setSelected(index == 1);
        tvTabPerson.setSelected(index == 2);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // All tags are handled in one transaction, so hiding the other pages and showing or adding
        // the chosen one take effect together.
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    // A page is built only the first time its tab is chosen, so a tab that is
                    // never opened never creates its fragment.
                    ft.add(R.id.fl_container, newFragment(i), TAGS[i]);
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null) {
                ft.hide(fragment);
            }
        }
        // commit is asynchronous: the change is applied on a later pass of the main thread, not by
        // the time this method returns.
        ft.commit();
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case 1:
                return new MyMessageFragment1();
            case 2:
                return new PersonCenterFragment();
            // Index 0, and any value other than 1 or 2, gives the home page.
            default:
                return new FrontPageFragment();
        }
    }

    /**
     * Asks the server whether a newer version exists; code 2 sets the flag behind the new-version
     * dot on the about screen.
     */
    private void initVersion() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The int is appended to an empty string because the request map holds only strings.
        map.put("version_num", MyApplication.versionCode + "");

        JsonVolleyRequestConnection.sendPostStringRequest(getApplicationContext(), HttpContents.getVerCodeAboutUs, new JSONCallbackListener() {
            @Override
            public void onResponse(String result) {
                Log.e("==TAG==", result);
                JSONObject jsonObject = JSON.parseObject(result);
                // Compared as text, as AboutUsActivity does, so a number 2 and a string "2" match.
                Object code = JSON.parse(jsonObject.get("code").toString());
                if (code.toString().equals("2")) {
                    // The flag is only ever set to true here; any other code leaves it as it was.
                    UuidUtil.differentVersion = true;
                }
            }
        }, new JSONCallbackErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed check is only logged and leaves differentVersion unchanged.
                Log.e("===error===", error.toString());
            }
        }, map);
    }
}
