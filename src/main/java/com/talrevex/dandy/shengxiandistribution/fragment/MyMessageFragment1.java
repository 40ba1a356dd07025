/*
 * Shows the signed-in user's notification messages in a swipeable list, loaded ten at a time from
 * the server by Volley POST requests that send the page index and user id. Pages are appended to
 * arrayList, which the adapter displays, and a footer button requests the next page until a short
 * page sets the shared UuidUtil.stopLoading flag and the footer is removed. Pull-to-refresh
 * fetches page 0 again and reloads everything only if its first id differs from the one recorded
 * at the first load. Swiping a row offers a delete that, on success, clears the list and reloads
 * from page 0. Tapping a row opens a full-width dialog with its content, date and time.
 */
package com.talrevex.dandy.shengxiandistribution.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.adapter.MyMessageAdapter1;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;
import com.talrevex.dandy.shengxiandistribution.bean.MyMessage;
import com.talrevex.dandy.shengxiandistribution.bean.MyMessage1;
import com.talrevex.dandy.shengxiandistribution.swipeListView.SwipeMenu;
import com.talrevex.dandy.shengxiandistribution.swipeListView.SwipeMenuCreator;
import com.talrevex.dandy.shengxiandistribution.swipeListView.SwipeMenuItem;
import com.talrevex.dandy.shengxiandistribution.swipeListView.SwipeMenuListView;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JsonVolleyRequestConnection;
import com.talrevex.dandy.shengxiandistribution.utils.UuidUtil;
import com.test720.auxiliary.Utils.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息通知
 */

public class MyMessageFragment1 extends BaseFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private View loadMoreView;// “点击查看更多”底部栏的view对象
    private MyMessageAdapter1 adapter;// ListView的适配器
    private SwipeMenuListView lvMyMessage;
    private Button loadMoreButton;// “点击查看更多”那个按钮
    private int visibleLastIndex = 0; // 最后的可视项索引  
    private int visibleItemCount;// 当前窗口可见项总数  
    private Handler handler = new Handler();
    /**
     * Static, so the page index is shared by every instance of this fragment; each new view starts
     * it again at 0.
     */
    private static int p = 0;
    private MyMessage myMessage;
    protected MyMessage1 myMessage1 = new MyMessage1();
    private RequestQueue mQueue;
    private StringRequest stringRequest;
    private ProgressDialog dp;
    private ArrayList<MyMessage1> arrayList = new ArrayList<>();
    /**
     * True only between onRefresh and the next parsed response, which tells manageJson to compare
     * ids instead of appending the page.
     */
    private Boolean refreshFlog = false;
    /**
     * Id of the first message of page 0, recorded on each load of the first page and compared
     * against refreshId on pull-to-refresh.
     */
    private String firstId;
    private String refreshId;
    /**
     * Page index to fall back to when a load fails or a refresh finds nothing new.
     */
    private int currentP = 0;
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first, because initListener attaches to the list view that initView
        // looks up.
        initView(inflater);
        initListener();
        return rootView;
    }

    private void initListener() {
        //消息通知item的点击事件
        lvMyMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The dialog text is read from the tapped row's views, not from arrayList.
                TextView messageContentTv = (TextView) view.findViewById(R.id.item_tv_message_content);
                TextView dataTv = (TextView) view.findViewById(R.id.tv_data);
                TextView timeTv = (TextView) view.findViewById(R.id.tv_time);

                showMessageDetailDialog(messageContentTv.getText().toString(), dataTv.getText().toString(), timeTv.getText().toString());
            }
        });
    }

    private void showMessageDetailDialog(String content, String data, String time) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        AlertDialog picDialog = builder.create();
        // The dialog is shown before its window is configured; the detail layout then replaces the
        // dialog's content and tapping outside closes it.
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        View v = View.inflate(getContext(), R.layout.dialog_message_detail, null);
        TextView mContent = (TextView) v.findViewById(R.id.item_tv_message_content);
        TextView mData = (TextView) v.findViewById(R.id.tv_data);
        TextView mTime = (TextView) v.findViewById(R.id.tv_time);
        mContent.setText(content);
        mData.setText(data);
        mTime.setText(time);
        picDialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // A factor of 1.0 makes the dialog exactly as wide as the display, e.g. 1080 px on a 1080
        // px wide screen.
        lParams.width = (int) (display.getWidth() * 1.0);
        window.setAttributes(lParams);
        window.setContentView(v);
    }

    private void initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_my_message, null);
        loadMoreView = inflater.inflate(R.layout.loadmore, null);
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
        lvMyMessage = (SwipeMenuListView) rootView.findViewById(R.id.lv_my_message_list);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        initDownRefresh();
        myMessage = new MyMessage();
        myMessage1 = new MyMessage1();
        // The queue is created once per fragment instance and reused by every request, including
        // after the view is rebuilt.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity()
                    .getApplicationContext());
        }
        // A new view starts at page 0, so the static page and last-page flag of an earlier view
        // are cleared.
        p = 0;
        // stopLoading lives in UuidUtil, so it is shared state that other code can also change; it
        // is cleared here together with p.
        UuidUtil.stopLoading = false;
        initializeAdapter();
        initSwipeMenu();
    }

    private void initSwipeMenu() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lvMyMessage.setMenuCreator(creator);

        // step 2. listener item click event
        initListViewListener();
    }

    private void initListViewListener() {
        lvMyMessage.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Deletion is only sent after the user confirms; cancelling just closes the
                // dialog.
                final SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
                pDialog.setTitleText("你确定要删除当前消息吗?");
                pDialog.setConfirmText("确定");
                pDialog.setCancelText("取消");
                pDialog.setCancelable(true);
                pDialog.show();

                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        deleteMsg(position);
                        pDialog.dismiss();
                    }

                });


                pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        pDialog.dismiss();
                    }
                });
            }
        });
    }

    //删除消息
    private void deleteMsg(int position) {
        // position indexes arrayList directly, which holds because the footer sits after all data
        // rows.
        JsonVolleyRequestConnection.sendStringRequest(mContext, HttpContents.deleteMsg + arrayList.get(position).getId(), new JSONCallbackListener() {
            @Override
            public void onResponse(String response) {
                // Only a "1" code triggers the reload; any other code leaves the list as it was,
                // with no message to the user.
                if (JSON.parseObject(response).getString("code").toString().equals("1")) {
                    arrayList.clear();
                    UuidUtil.stopLoading = false;
                    p = 0;
                    // The list is rebuilt from page 0 rather than removing the single row, so the
                    // server's new order and count are shown.
                    initializeAdapter();
                }
            }
        });
    }

    private int dp2px(int dp) {
        // Converts density-independent pixels to pixels for this screen, e.g. 90 dp at density 2.0
        // gives 180 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());
    }

    /**
     * 初始化下拉刷新
     */
    private void initDownRefresh() {
        mSwipeLayout.setColorSchemeColors(Color.RED, Color.RED);
        mSwipeLayout.setBackgroundColor(Color.parseColor("#DBDBDB"));
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);//设置圆圈的大小
        mSwipeLayout.setOnRefreshListener(this);//异步刷新
        // The gesture must pull 100 pixels before onRefresh is called.
        mSwipeLayout.setDistanceToTriggerSync(100);//设置手指在屏幕下拉多少距离会触发下拉刷新
        mSwipeLayout.setProgressViewEndTarget(false, 200);//设置progress显示的位置
    }


    /**
     * 加载更多
     */
    private void loadingMore() {

        // Only attaches the footer button's listener; nothing is loaded until the button is
        // tapped.
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the request is started so repeated taps cannot
                // advance p twice.
                loadMoreButton.setText("正在加载中...");
                loadMoreButton.setEnabled(false);
                // 延迟后请求下一页数据
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // currentP keeps the page already loaded for restoring after an error;
                        // the page is then advanced so getParams sends the next one.
                        currentP = p;
                        p++;

                        initInternet();
                        // The label and enabled state are restored right after the request is
                        // queued, not when its response arrives.
                        loadMoreButton.setText("查看更多...");
                        loadMoreButton.setEnabled(true);
                    }
                }, 50);

            }
        });
    }

    // 滚动状态改变时调用  
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = adapter.getCount() - 1;// 数据集最后一项的索引  
        int lastIndex = itemsLastIndex + 1;// 加上底部的loadMoreView项  
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE// 如果停止滚动  
                && visibleLastIndex == lastIndex) {
        }
    }

    // 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。  
    @Override
    @SuppressLint("LongLogTag")
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Index of the last row on screen; the footer counts as a row.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        // Runs once the last page has arrived and the footer is still counted: e.g. 27 messages
        // plus the footer give totalItemCount 28, so the footer is removed and a "loaded" toast
        // shows.
        if (UuidUtil.stopLoading && totalItemCount == arrayList.size()+ 1 && totalItemCount != 0) {
            lvMyMessage.removeFooterView(loadMoreView);// 移除"点击查看更多"底部栏  
            com.test720.auxiliary.Utils.T.show(getContext(), "通知加载完成!", Toast.LENGTH_SHORT);
        }
    }


    @SuppressLint("LongLogTag")

    private void initializeAdapter() {
        // A new adapter is built over the same arrayList, so callers clear the list first when
        // they want a fresh start.
        adapter = new MyMessageAdapter1(getContext(), arrayList);
        lvMyMessage.setAdapter(adapter);

        // A rebuild (after a delete or a refresh) may find the footer still attached, so it is
        // removed first and never added twice.
        lvMyMessage.removeFooterView(loadMoreView);
        lvMyMessage.addFooterView(loadMoreView);// 设置列表底部视图  

        // The request is asynchronous, so the stopLoading check below sees the flag as it stood
        // before this page's response.
        initInternet();
        //初始化后判断是否是最后一页,
        if (!UuidUtil.stopLoading) {
            loadingMore();
        }
        lvMyMessage.setOnScrollListener(this);  // 给listview绑定滑动事件 

    }

    @Override
    public void onRefresh() {
        // p is saved in currentP so a refresh that finds no new messages can return to the page
        // already loaded.
        Log.e("====ppp===", p + "");
        currentP = p;
        p = 0;
        refreshFlog = true;
        initInternet();
        Log.e("firstId == refreshId", "firstId=" + firstId + "refreshId=" + refreshId);
        // The spinner is hidden after a fixed 1000 ms whether or not the refresh response has
        // arrived.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                mSwipeLayout.setRefreshing(false);
                return false;
            }
        }).sendEmptyMessageDelayed(0, 1000);

    }


    @Override
    public void onPause() {
        super.onPause();
        //未登录时将stopLoading设为false,并且把信息列表清空；
        if (MyApplication.uuid.equals("")) {
            UuidUtil.stopLoading = false;
            p = 0;
            arrayList.clear();
            lvMyMessage.removeFooterView(loadMoreView);
        }
    }

    //解析json数据
    private void manageJson(JSONObject jsonObject) {
        if (refreshFlog) {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            // Only the first item of the freshly fetched page 0 is read; its rows are not added to
            // the list.
            refreshId = jsonArray.getJSONObject(0).getString("id");
            Log.e("===TAG ID===", "" + refreshId);
            if (refreshId.equals(firstId)) {
                // No newer message exists, so p returns to the last loaded page and the current
                // list stays untouched.
                p = currentP;
                ShowToast("没有最新消息");
            } else {
                //重置数据
                UuidUtil.stopLoading = false;
                p = 0;
                arrayList.clear();
                // The reload's response is delivered later on the main thread, after refreshFlog
                // is cleared below, so it takes the append branch.
                initializeAdapter();
            }
            refreshFlog = false;
        } else {
            // Each page's rows are appended to the existing list, so arrayList holds all pages
            // loaded so far in order.
            arrayList.addAll(JSONArray.parseArray(jsonObject.getJSONArray("list").toJSONString(), MyMessage1.class));
            if (p == 0)
                firstId = arrayList.get(0).getId();

            // Pages hold ten rows, so a full set after page p has (p + 1) * 10 rows; e.g. on p =
            // 2, 27 rows is fewer than 30, which marks the last page and removes the footer.
            if (arrayList.size() < (p + 1) * 10) {
                adapter.notifyDataSetChanged();
                UuidUtil.stopLoading = true;
                lvMyMessage.removeFooterView(loadMoreView);
            } else {
                adapter.notifyDataSetChanged();
                UuidUtil.stopLoading = false;
            }

        }
    }

    private void initInternet() {
        // A blocking progress dialog is opened for every request and dismissed in both the success
        // and error callbacks.
        dp = ProgressDialog.show(getContext(), null, "加载中，请稍后···");
        stringRequest = new StringRequest(Request.Method.POST, HttpContents.systemInfo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dp.dismiss();
                        Log.e("TAG-------------", response.toString());
                        JSONObject jsonObject = JSON.parseObject(response.toString());
                        myMessage = JSON.parseObject(jsonObject.toString(), MyMessage.class);
                        // Code "0" means the fetch failed; "1" means success; any other non-empty
                        // code gets a generic error toast.
                        if (!"".equals(myMessage.getCode())) {
                            if (myMessage.getCode().equals("0")) {
                                com.test720.auxiliary.Utils.T.showShort(getActivity()
                                        .getApplicationContext(), "消息通知获取失败!");
                            } else {
                                try {
                                    if (myMessage.getCode().equals("1")) {
                                        // An empty list means there is nothing (more) to show, so
                                        // only the footer is removed and stopLoading is left as it
                                        // was.
                                        if (myMessage.getList().isEmpty() | "".equals(myMessage.getList())) {

                                            lvMyMessage.removeFooterView(loadMoreView);

                                        } else {
                                            manageJson(jsonObject);
                                        }
                                    }
                                    // 链接成功，但其他业务错误
                                    else {
                                        com.test720.auxiliary.Utils.T.showShort(getActivity()
                                                .getApplicationContext(), "获取个人信息错误!");
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    Log.e("===TAG===", e1.toString());
                                }

                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // After a network error, loading stops, p goes back to the last good page and the
                // footer is removed, so scrolling cannot keep retrying.
                UuidUtil.stopLoading = true;
                p = currentP;
                com.test720.auxiliary.Utils.T.showShort(getContext(), "无法连接服务器，请检查网络或稍后再试！");
                dp.dismiss();
                lvMyMessage.removeFooterView(loadMoreView);


            }
        })

        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so p is read at send
                // time, after the caller has already changed it.
                map.put("p", p + "");
                // The server selects messages by this user id, which is empty when no one is
                // signed in.
                map.put("cid", MyApplication.uuid);
                Log.e("uuid", MyApplication.uuid);
                return map;
            }
        };
        // Caching is turned off so each page and each refresh is fetched from the server.
        stringRequest.setShouldCache(false);
        mQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            // Stopping the queue on destroy halts its dispatchers, so queued requests are not sent
            // and their callbacks do not run against the destroyed fragment.
            mQueue.stop();
        }
    }




}
