/*
 * Fetches a list from the yetArrive endpoint for the current uuid and shows it in a list inside a
 * scroll view with pull-to-refresh. Every onResume and every pull runs downNetData, which sends
 * the request only when a uuid is set and always hides the spinner one second later. A successful
 * reply clears and refills the single alreadyYeyArriveBeen list in place, then manageJSON binds
 * it. Tapping a row opens DistributedDetailActivity with that row's bean, and the bottom button
 * opens DistributionRecordActivity.
 */
package com.talrevex.dandy.shengxiandistribution.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.activity.DistributedDetailActivity;
import com.talrevex.dandy.shengxiandistribution.activity.DistributionRecordActivity;
import com.talrevex.dandy.shengxiandistribution.adapter.AlreadyDistributionListAdapter;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;
import com.talrevex.dandy.shengxiandistribution.bean.AlreadyYeyArriveBean;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JsonVolleyRequestConnection;
import com.talrevex.dandy.shengxiandistribution.view.ListViewForScroll;
import com.test720.auxiliary.Utils.BaseFragment;
import com.test720.auxiliary.Utils.L;

import java.util.ArrayList;

public class AlreadyDistributionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    private View rootView;
    private ListViewForScroll lvAlreadyDistributionList;
    /**
     * The adapter and the row click handler share this one instance, and replies refill it rather
     * than replace it, so a clicked position always indexes the rows the adapter is showing.
     */
    private ArrayList<AlreadyYeyArriveBean> alreadyYeyArriveBeen=new ArrayList<>();
    private AlreadyDistributionListAdapter adapter;
    private ScrollView scrollView;
    private RelativeLayout checkMore;
    private SwipeRefreshLayout swipeRefresh;

    public AlreadyDistributionFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(inflater);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListener();
    }

    private void initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_already_distribution, null);
        lvAlreadyDistributionList = (ListViewForScroll) rootView.findViewById(R.id.lv_already_distribution_list);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        checkMore = (RelativeLayout) rootView.findViewById(R.id.rl_check_more);
        swipeRefresh= (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.RED);
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setDistanceToTriggerSync(100);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        swipeRefresh.setProgressViewEndTarget(false, 300); // 设置进度条应该被停止到的位置。
    }

    private void setAdapter() {
        // A new adapter is built over the same shared list on each call. Turning off focus keeps
        // the list from taking focus inside the ScrollView, and the scroll moves the view to 20
        // pixels from the top.
        adapter=new AlreadyDistributionListAdapter(getContext(),alreadyYeyArriveBeen);
        lvAlreadyDistributionList.setAdapter(adapter);
        lvAlreadyDistributionList.setFocusable(false);
        scrollView.smoothScrollTo(0,20);
        adapter.notifyDataSetChanged();
    }

    private void setListener() {
        //listView点击事件
        lvAlreadyDistributionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into the shared list that backs the adapter. Because
                // the bean is passed through putExtra, AlreadyYeyArriveBean must be Serializable
                // or Parcelable.
                startActivity(new Intent(getContext(),DistributedDetailActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("alreadyYeyArriveBeen",alreadyYeyArriveBeen.get(position)));
            }
        });
        //查看配送记录按钮事件
        checkMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(),DistributionRecordActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
    }
    /**
     * The list is fetched on every resume, so coming back from the detail or record screen loads
     * it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        downNetData();
    }


    //下拉刷新
    @Override
    public void onRefresh() {
        downNetData();
    }


    private void downNetData() {
        // With no uuid, no request is sent and the list keeps its old rows, but the spinner below
        // is still stopped.
        if(!"".equals(MyApplication.uuid)){
            initInternet();
        }else{
            L.e("还未登录");
        }
        // The spinner is stopped by a fixed one-second timer, not by the reply, so a slow reply
        // can arrive after the spinner is gone. Each call creates a new Handler on the calling
        // thread's looper.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                swipeRefresh.setRefreshing(false);
                return false;
            }
        });
        handler.sendEmptyMessageDelayed(0, 1000);// 表示延迟1秒发送任务
    }
    //有数据时显示列表
    private void manageJSON(ArrayList<AlreadyYeyArriveBean> alreadyYeyArriveBeen) {
        // The adapter is rebuilt on each non-empty response instead of only being notified; an
        // empty one after earlier rows only tells the adapter that its list was emptied.
        if (alreadyYeyArriveBeen.size()!=0){
            setAdapter();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initInternet() {
        // The request URL is the yetArrive base with the uuid appended directly, and the reply
        // arrives as a raw string.
        JsonVolleyRequestConnection.sendStringRequest(getContext(), HttpContents.yetArrive + MyApplication.uuid,new JSONCallbackListener() {
            @Override
            public void onResponse(String response) {
                Log.e("==TAG==",response);
                // The reply must contain a code field, and when code is 1 it must also contain a
                // list array, or these lookups fail.
                JSONObject object = JSON.parseObject(response.toString());
                Object code = JSON.parse(object.get("code").toString());
                // code is compared as text after a parse round trip, so both the number 1 and the
                // string "1" count as success. On any other code the old rows stay on screen and a
                // toast is shown.
                if (code.toString().equals("1")) {
                    alreadyYeyArriveBeen.clear();
                    alreadyYeyArriveBeen.addAll(JSONArray.parseArray(object.getJSONArray("list").toString(), AlreadyYeyArriveBean.class));
                    manageJSON(alreadyYeyArriveBeen);
                } else {
                    ShowToast("获取已配送列表失败！");
                }
            }
        });

    }
}
