/*
 * Shows a paged, expandable list of delivery records fetched by POST with the id in
 * MyApplication.uuid and the page number p. Each answered page is appended to dispatchRecordLists,
 * and once the running total falls short of ten rows per page requested, the static
 * UuidUtil.stopLoadingRecord flag is set and the load-more footer is removed. Pull-to-refresh asks
 * for page 0 again and compares its first order_id with firstId; if they differ, all state is
 * reset and setAdapter rebuilds the list, otherwise the earlier page is restored. p, refreshFlog
 * and currentP are shared between the request callbacks and the refresh and click handlers.
 */
package com.talrevex.dandy.shengxiandistribution.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.adapter.DistributionRecordAdapter;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;
import com.talrevex.dandy.shengxiandistribution.bean.DistributionRecord1Bean;
import com.talrevex.dandy.shengxiandistribution.bean.DistributionRecordBean;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackErrorListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JsonVolleyRequestConnection;
import com.talrevex.dandy.shengxiandistribution.utils.UuidUtil;
import com.test720.auxiliary.Utils.NoBarBaseActivity;
import com.test720.auxiliary.Utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配送记录页面
 */
public class DistributionRecordActivity extends NoBarBaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Group rows of every page loaded so far; the adapter reads this same list, so clearing or
     * appending to it must be followed by notifyDataSetChanged.
     */
    private ArrayList<DistributionRecordBean> dispatchRecordLists = new ArrayList<DistributionRecordBean>(); //要显示的数据内容列表
    private DistributionRecordAdapter adapter;
    private LinearLayout rlBack;
    public ExpandableListView expandablelistview;
    private static int sign = 0;
    /**
     * Zero-based page index sent as "p"; it is raised by the load-more button and reset to 0 by a
     * refresh, a reset or a failed request.
     */
    protected int p = 0;
    /**
     * Handed to the adapter and cleared together with dispatchRecordLists whenever the list starts
     * over.
     */
    protected List<DistributionRecord1Bean> arrayList = new ArrayList<DistributionRecord1Bean>();
    protected List<List<DistributionRecord1Bean>> arrayLists = new ArrayList<List<DistributionRecord1Bean>>();
    private View loadMoreView;
    private Button loadMoreButton;
    private Handler handler = new Handler();
    private int visibleLastIndex = 0;
    private int visibleItemCount;
    private String phoneNum;
    private RequestQueue mQueue;
    /**
     * Handed to the adapter; unrelated to the local request-parameter map in initInternet.
     */
    private HashMap<String, List<List<DistributionRecord1Bean>>> map = new HashMap<String, List<List<DistributionRecord1Bean>>>();
    /**
     * order_id of the first row of page 0, compared with refreshId to decide whether a refresh
     * brought anything new.
     */
    private String firstId;
    private String refreshId;
    private SwipeRefreshLayout mSwipeLayout;
    private List<DistributionRecord1Bean> record1BeenList = new ArrayList<DistributionRecord1Bean>();
    /**
     * Set only by onRefresh, so that the next response is read as a refresh check rather than as a
     * page to append.
     */
    private Boolean refreshFlog = false;
    /**
     * Page index saved before a refresh forces p to 0, so that paging can resume when nothing new
     * arrived.
     */
    private int currentP = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_record);
        initView();
        // A visit starts at page 0, so the static last-page flag of an earlier visit is cleared.
        UuidUtil.stopLoadingRecord = false;
        setAdapter();
        setListener();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    private void initView() {
        expandablelistview = (ExpandableListView) findViewById(R.id.lv_distribution_record_list);
        rlBack = (LinearLayout) findViewById(R.id.ll_back);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        // Footer view holding the load-more button; it is inflated with no parent because the list
        // attaches it later.
        loadMoreView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loadmore, null);
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
        initDownRefresh();
        phoneNum = this.getSharedPreferences("PERSON_CENTER", Context.MODE_PRIVATE).getString("phoneNum", "");
        // The queue is created only once per activity instance.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getApplicationContext());
        }
    }

    private void initDownRefresh() {
        mSwipeLayout.setColorSchemeColors(Color.RED, Color.RED);
        mSwipeLayout.setBackgroundColor(Color.parseColor("#DBDBDB"));
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setDistanceToTriggerSync(100);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        mSwipeLayout.setProgressViewEndTarget(false, 200);
    }

    private void setAdapter() {
        // The adapter shares the activity's lists rather than copies, so later changes reach it
        // after a notify call.
        adapter = new DistributionRecordAdapter(this, dispatchRecordLists, arrayList, map);
        expandablelistview.setAdapter(adapter);
        expandablelistview.setFocusable(true);
        // The first page is requested here, which also happens whenever a refresh finds new data
        // and calls setAdapter again.
        initInternet();
        // The click listener is wired only while more pages may exist.
        if (!UuidUtil.stopLoadingRecord) {
            loadingMore();
        }
        // The footer is added after setAdapter; a refresh calls setAdapter again while the footer
        // may still be attached, so it is removed first and never added twice.
        expandablelistview.removeFooterView(loadMoreView);
        expandablelistview.addFooterView(loadMoreView);
        expandablelistview.setOnScrollListener(this);
        initData();
    }

    /**
     * 点击加载更多数据
     */
    private void loadingMore() {
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreButton.setText("正在加载中...");
                loadMoreButton.setEnabled(false);
                // The button stays disabled until the page answers, so taps meanwhile cannot
                // raise p more than once per load.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // p is raised only when the request is sent, so the page number sent
                        // matches the page that will be appended.
                        p++;
                        initInternet();
                    }
                }, 50);

            }
        });
    }

    private void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The text form of arrayList is stored only when the static sign equals 1.
        if (sign == 1 && arrayList != null) {
            SharedPreferences preferences = getSharedPreferences("DISTRIBUTION_RECORD", 8);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ArrayList", String.valueOf(arrayList));
            editor.commit();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = adapter.getGroupCount() - 1;  //数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Index of the last visible row, counting the footer; for example a first visible item of
        // 3 with 5 visible gives 7.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        // Once loading has stopped and the total equals the group count plus one, the extra row is
        // the footer, so it is taken off the list.
        if (UuidUtil.stopLoadingRecord && totalItemCount == (dispatchRecordLists.size() + 1) && totalItemCount != 0) {
            expandablelistview.removeFooterView(loadMoreView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paging state is kept while MyApplication.uuid is non-empty; when it is empty, everything
        // is cleared so the next visit starts from page 0.
        if (!MyApplication.uuid.equals("")) {

        } else {
            UuidUtil.stopLoadingRecord = false;
            p = 0;
            arrayList.clear();
            dispatchRecordLists.clear();
            adapter.notifyDataSetChanged();
            expandablelistview.removeFooterView(loadMoreView);
        }
    }

    private void manageJson(JSONObject jsonObject) {
        // In refresh mode the response is only probed, not appended; a non-empty list is
        // guaranteed because initInternet calls this method only then.
        if (refreshFlog) {
            JSONArray res_dispatchRecordList = jsonObject.getJSONArray("list");//拿到所有子列表的数据内容
            refreshId = res_dispatchRecordList.getJSONObject(0).getString("order_id");// 拿到第一个子列表的id
            Log.e("===TAG ID===", "" + refreshId);

            if (refreshId.equals(firstId)) {
                // Nothing new arrived, so the page reached before the refresh is restored and
                // loaded rows stay as they are.
                p = currentP;
                ShowToast("没有最新消息");
            } else {
                UuidUtil.stopLoadingRecord = false;
                p = 0;
                arrayList.clear();
                dispatchRecordLists.clear();
                // setAdapter sends a fresh page-0 request; refreshFlog is cleared right after,
                // before that answer can arrive, so the answer is appended as a normal page.
                setAdapter();
            }
            refreshFlog = false;
        } else {
            dispatchRecordLists.addAll(JSONArray.parseArray(jsonObject.getJSONArray("list").toString(), DistributionRecordBean.class));
            adapter.notifyDataSetChanged();
            if (p == 0) {
                // Page 0 sets the reference id that later refreshes compare against.
                firstId = dispatchRecordLists.get(0).getOrder_id();
            }
            // The size is cumulative, so the test is against all pages so far: with p = 1 at least
            // 20 rows are expected, and 17 rows mean the last page was short, so loading stops.
            if (dispatchRecordLists.size() < (p + 1) * 10) {
                adapter.notifyDataSetChanged();
                UuidUtil.stopLoadingRecord = true;
                expandablelistview.removeFooterView(loadMoreView);
            } else {
                adapter.notifyDataSetChanged();
                UuidUtil.stopLoadingRecord = false;
            }
        }

    }

    private void initInternet() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", MyApplication.uuid);
        // The page number is read when the request is built, so a change to p afterwards does not
        // affect a request already sent.
        map.put("p", p + "");
        JsonVolleyRequestConnection.sendPostStringRequest(getApplicationContext(), HttpContents.dispatchRecord, new JSONCallbackListener() {
            @Override
            public void onResponse(String response) {
                Log.e("==TAG==", response);
                // The button is re-enabled on any answer, so the next page can be asked for even
                // after a failed or empty reply.
                loadMoreButton.setText("查看更多...");
                loadMoreButton.setEnabled(true);
                JSONObject jsonObject = JSON.parseObject(response);
                Object errNum = JSON.parse(jsonObject.get("code").toString());
                // Only a code of "1" counts as success; any other value shows a failure toast and
                // leaves the lists untouched.
                if (errNum.toString().equals("1")) {
                    JSONArray array = JSON.parseArray(jsonObject.get("list").toString());
                    // An empty list means there is nothing more to show, so the footer is removed
                    // instead of calling manageJson, which expects at least one row.
                    if (array.size() != 0) {
                        manageJson(jsonObject);
                    } else {
                        ShowToast("没有配送记录！");
                        expandablelistview.removeFooterView(loadMoreView);
                    }
                } else {
                    ShowToast("获取失败！");
                }

            }
        }, new JSONCallbackErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("===error===", volleyError.toString());
                // On a network error paging stops and p returns to 0, so no further pages are
                // requested until a refresh or a new visit.
                UuidUtil.stopLoadingRecord = true;
                p = 0;
                expandablelistview.removeFooterView(loadMoreView);
                T.showShort(getApplicationContext(), "无法连接服务器，请检查网络或稍后再试！");
            }
        }, map);
    }


    @Override
    public void onRefresh() {
        // The current page is saved before p is forced to 0 for the probe request, so manageJson
        // can put it back.
        currentP = p;
        p = 0;
        refreshFlog = true;
        initInternet();
        Log.e("firstId == refreshId", "firstId=" + firstId + "refreshId=" + refreshId);
        // The spinner is hidden after a fixed 1000 ms whether or not the refresh request has
        // answered yet.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                mSwipeLayout.setRefreshing(false);
                return false;
            }
        }).sendEmptyMessageDelayed(0, 1000);
    }
}
