/*
 * Shows the courier two delivery lists, tasks in progress and tasks waiting, which the server
 * returns for the courier's current position. onResume and pull-to-refresh both go through
 * initLocation, which reads a GPS or network fix into longitude/latitude and calls initInternet.
 * initInternet refills distributionBean2 (doing) and distributionBean3 (wait) and rebuilds both
 * list adapters. The action button on a waiting row claims it through initDistributionThis, and
 * the one on a doing row opens a dialog that posts the locker number and pickup password; each
 * reloads through downNetData when the server answers with code "1". Clicking a row body opens
 * DistributingDetailActivity with that row's bean after setting UuidUtil.flag.
 */
package com.talrevex.dandy.shengxiandistribution.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.activity.DistributingDetailActivity;
import com.talrevex.dandy.shengxiandistribution.adapter.DoingDistributionListAdapter;
import com.talrevex.dandy.shengxiandistribution.adapter.DoingDistributionListAdapter.MyNumClickListener;
import com.talrevex.dandy.shengxiandistribution.adapter.WaitDistributionListAdapter;
import com.talrevex.dandy.shengxiandistribution.adapter.WaitDistributionListAdapter.MyClickListener;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;
import com.talrevex.dandy.shengxiandistribution.bean.WaitDistributionBean;
import com.talrevex.dandy.shengxiandistribution.bean.WaitDistributionBean1;
import com.talrevex.dandy.shengxiandistribution.bean.WaitDistributionBean2;
import com.talrevex.dandy.shengxiandistribution.bean.WaitDistributionBean3;
import com.talrevex.dandy.shengxiandistribution.utils.FastJsonTools;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JsonVolleyRequestConnection;
import com.talrevex.dandy.shengxiandistribution.utils.UuidUtil;
import com.talrevex.dandy.shengxiandistribution.view.ListViewForScroll;
import com.test720.auxiliary.Utils.BaseFragment;
import com.test720.auxiliary.Utils.T;

import java.util.ArrayList;

/**
 * 描述：待配送详情
 * */
public class WaitDistributionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;

    private RelativeLayout rlDistributingDetail;

    private ListViewForScroll lvWaitDistributionList;

    private ListViewForScroll lvDoingDistributionList;

    private WaitDistributionListAdapter adapter1;

    private WaitDistributionListAdapter imageAdapter;

    private ProgressDialog dialog;

    /**
     * Last known longitude, 0.0 until a fix arrives; overwritten by initLocation and by the
     * network listener.
     */
    private double longitude = 0.0;

    private double latitude = 0.0;

    private ScrollView scrollView;

    private SwipeRefreshLayout swipeRefresh;

    protected String[] waitImageStrings;
    private  static String mId;
    protected  String[] doingImageStrings;
    /**
     * Rows of the waiting list, in the same order as the rows of the current wait adapter, so
     * click handlers index it directly by row position; cleared and refilled in place on each
     * successful load.
     */
    protected ArrayList<WaitDistributionBean3> distributionBean3 = new ArrayList<>();
    /**
     * Rows of the in-progress list, index-aligned with the doing adapter in the same way as
     * distributionBean3.
     */
    protected ArrayList<WaitDistributionBean2> distributionBean2 = new ArrayList<>();
    protected WaitDistributionBean distributionBean = new WaitDistributionBean();
    protected WaitDistributionBean1 distributionBean1 = new WaitDistributionBean1();
    private DoingDistributionListAdapter doingDistributionListAdapter;
    /**
     * Updated only on a successful load: true when the doing list came back empty, false when it
     * had rows; a failed response leaves it unchanged.
     */
    public static boolean booleanEmpty = false;
    /**
     * The network-provider listener registered by initLocation, kept so the next initLocation call
     * and onDestroy can unregister it.
     */
    private LocationListener locationListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first, because setListener and listenerReceived attach click handlers
        // to the list views it looks up.
        initView(inflater);
        setListener();
        listenerReceived();
        return rootView;
    }

    @SuppressLint("LongLogTag")
    private void initData() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        setAdapter();
    }

    @SuppressLint("LongLogTag")
    private void initView(LayoutInflater inflater) {

        rootView = inflater.inflate(R.layout.fragment_wait_distribution, null);
        lvWaitDistributionList = (ListViewForScroll) rootView.findViewById(R.id.lv_wait_distribution_list);
        lvDoingDistributionList = (ListViewForScroll) rootView.findViewById(R.id.lv_doing_distribution_list);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        // A pull calls onRefresh; the spinner is hidden by a fixed timer in downNetData, not when
        // the response arrives.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.RED);
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setDistanceToTriggerSync(100);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        // The spinner comes to rest 200 px from the top, without a scale animation.
        swipeRefresh.setProgressViewEndTarget(false, 200);
    }

    private void setAdapter() {

    }

    /**
     * 描述：获取当前位置
     */
    private void initLocation() {

        // With GPS enabled, only one cached GPS fix is read and no updates are registered;
        // otherwise the network provider is used, with live updates plus its cached fix.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Log.e("===TAG===", "initLocation1");
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.e("===TAG===", "initLocation2");
            // With neither location permission granted, this branch only logs; no fix is read and
            // no request is sent.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.e("===TAG===", "initLocation3");

            } else {
                // Can be null when the GPS provider has no cached fix; the toast then asks the
                // user to turn GPS off, which sends the next call down the network branch.
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Log.e("===TAG===", "initLocation311");
                Log.e("===TAG===", "initLocation311" + location);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // In this GPS branch the lists are loaded but the position is not uploaded,
                    // unlike the network branch below.
                    if (!MyApplication.uuid.equals("")) {
                        //            请求数据，获取待配送与进行中制物的数据
                        initInternet(longitude, latitude);
                    }
                }else{
                    ShowToast("当前环境无法使用GPS，请关闭GPS后用其他网络重试！");
                }

            }
        } else {
            Log.e("===TAG===", "initLocation4");
            // As in the GPS branch, nothing is requested without a location permission.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Each call to this branch replaces the listener of the call before, and onDestroy
            // removes the last. Every network fix uploads the position but does not reload the
            // lists.
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationListener = new LocationListener() {

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }

                @Override
                public void onLocationChanged(Location location) {
                    // Called when a new location is found by the network location provider.
                    if (location != null) {
                        longitude = location.getLongitude();
                        latitude = location.getLatitude();
                        upLocation(longitude, latitude);
                        Log.e("Map", "Location changed : Lat: "
                                + location.getLatitude() + " Lng: "
                                + location.getLongitude());

                    }
                }
            };
            Log.e("===TAG===", "initLocation5");
            // Updates come at most every 10000 ms and only after a move of 100 m; each update
            // uploads the position through the listener above.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 100, locationListener);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                Log.e("===TAG===", "initLocation6");
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                if (!MyApplication.uuid.equals("")) {
    //            请求数据，获取待配送与进行中制物的数据
                    initInternet(longitude,latitude);
                    // Both the list request and the position upload use the same cached network
                    // fix.
                    upLocation(longitude,latitude);
                }
            }
        }
    }

    //    上传位置信息
    private void upLocation(double longitude, double latitude) {
        String lngText = String.valueOf(longitude);
        String latText = String.valueOf(latitude);
        // The uuid is appended directly after HttpContents.updatePlace, so that constant has to
        // end with the key for it; coordinates go as String.valueOf text, e.g. 116.4 becomes
        // "116.4".
        JsonVolleyRequestConnection.sendStringRequest(getContext(), HttpContents.updatePlace +
                MyApplication.uuid + "&lng=" + lngText + "&lat=" + latText, new JSONCallbackListener() {
            @Override
            public void onResponse(String response) {
                // JSON.parse turns the code text into a value whose toString is compared with "1";
                // a numeric 1 and a string "1" both pass. Other codes are ignored without a
                // message.
                Object code = JSON.parse(JSON.parseObject(response).get("code").toString());
                if (code.toString().equals("1")) {
                    Log.e("===TAG===","上传信息成功");
                }
            }
        });
    }

    //    请求数据，获取待配送与进行中制物的数据
    private void initInternet(double longitude, double latitude) {
        String lngText = String.valueOf(longitude);
        String latText = String.valueOf(latitude);
        // Same uuid-appending scheme as upLocation, but with the coordinates sent as lng2 and
        // lat2.
        JsonVolleyRequestConnection.sendStringRequest(getContext(), HttpContents.waitDistribution +
                MyApplication.uuid +"&lng2="+lngText+"&lat2="+latText, new JSONCallbackListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {
                Log.e("==TAG==", response.toString());
                JSONObject jsonObject = JSON.parseObject(response);
                // The whole response is parsed into distributionBean; below, only its code is
                // read, in the failure branch.
                distributionBean = FastJsonTools.createJsonBean(response.toString(), WaitDistributionBean.class);
                Object code = JSON.parse(jsonObject.get("code").toString());
                Log.e("==distributionBean1==", distributionBean1.getDoing().toString()+"111");

                //           请求成功
                if (code.toString().equals("1")) {
                    // Lists are emptied and adapters detached before refilling, so a list that
                    // comes back empty shows no rows instead of the previous ones.
                    distributionBean2.clear();
                    distributionBean3.clear();
                    lvDoingDistributionList.setAdapter(null);
                    lvWaitDistributionList.setAdapter(null);
                    // Both arrays sit under the "list" object: "doing" fills distributionBean2 and
                    // "wait" fills distributionBean3.
                    distributionBean2.addAll(JSONArray.parseArray(jsonObject.getJSONObject("list").getJSONArray("doing").toString(), WaitDistributionBean2.class));
                    distributionBean3.addAll(JSONArray.parseArray(jsonObject.getJSONObject("list").getJSONArray("wait").toJSONString(), WaitDistributionBean3.class));
                    //            初始化适配器
                    if (distributionBean2.size() != 0) {
                        booleanEmpty = false;
                        // One image URL per row, HttpContents.imageUrl plus the row's cover, at
                        // the same index as the bean it belongs to.
                        String[] imageUrls = new String[distributionBean2.size()];
                        for (int i = 0; i < distributionBean2.size(); i++) {
                            imageUrls[i] = HttpContents.imageUrl + distributionBean2.get(i).getCover();
                            Log.e("==", imageUrls[i]);
                        }
                        DoingDistributionListAdapter adapter = new DoingDistributionListAdapter(getContext(),
                                0, imageUrls, distributionBean2, myNumClickListener);
                        lvDoingDistributionList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else{
                        booleanEmpty = true;
                    }
                    if (distributionBean3.size() != 0) {
                        String[] imageUrls = new String[distributionBean3.size()];
                        for (int i = 0; i < distributionBean3.size(); i++) {
                            imageUrls[i] = HttpContents.imageUrl + distributionBean3.get(i).getCover();
                            Log.e("==", imageUrls[i]);
                        }
                        // The local adapter1 shadows the field of the same name; only the local
                        // one is attached to the list.
                        WaitDistributionListAdapter adapter1 = new WaitDistributionListAdapter(getContext(), 0, imageUrls, distributionBean3, mListener);
                        lvWaitDistributionList.setAdapter(adapter1);
                        adapter1.notifyDataSetChanged();
                    }

                    // Keeps the nested lists from taking focus, which would scroll the ScrollView
                    // to them, then brings the view back near the top.
                    lvDoingDistributionList.setFocusable(false);
                    lvWaitDistributionList.setFocusable(false);
                    scrollView.smoothScrollTo(0, 20);

                } else if (distributionBean.getCode().equals("0")) {
                    T.showShort(getContext(), "获取失败！");
                }

            }
        });
    }

    /**
     * Action-button callback of the wait adapter; the position indexes distributionBean3 and the
     * row's id is sent to the claim request.
     */
    private MyClickListener mListener = new MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            initDistributionThis(distributionBean3.get(position).getId());
        }
    };

    /**
     * Action-button callback of the doing adapter; passes the task id and its order id to the
     * locker dialog.
     */
    private MyNumClickListener myNumClickListener = new MyNumClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            showSetBoxNumberDialog(distributionBean2.get(position).getId(), distributionBean2.get(position).getOrder_id());


        }
    };

    private void setListener() {
        // Flag 2 marks a waiting task for the detail screen; putExtra with a bean compiles only
        // because WaitDistributionBean3 is Serializable or Parcelable.
        lvWaitDistributionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UuidUtil.flag = 2;
                startActivity(new Intent(getContext(), DistributingDetailActivity.class).
                        putExtra("wait_bean3", distributionBean3.get(position)));

            }
        });

    }

    private void initDistributionThis(String id) {

        // The dialog closes either when the response arrives or after 1000 ms from the handler
        // below, whichever comes first; the second dismiss has no effect.
        final ProgressDialog dialog = ProgressDialog.show(getContext(), null, "获取中...");

        // 执行任务
        JsonVolleyRequestConnection.sendStringRequest(getContext(), HttpContents.distributeThis + id, new JSONCallbackListener() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                Object code = JSON.parse(JSON.parseObject(response.toString()).get("code").toString());
                // Code "1" means the task was claimed and both lists are reloaded through
                // downNetData.
                if (code.toString().equals("1"))
                    downNetData();
                else
                    ShowToast("获取失败！");
            }
        });

        // 隐藏
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                dialog.dismiss();
                return false;
            }
        }).sendEmptyMessageDelayed(0, 1000);

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void listenerReceived() {

        // Flag 1 marks an in-progress task; FLAG_ACTIVITY_CLEAR_TOP reuses an existing detail
        // screen in the task stack rather than stacking another.
        lvDoingDistributionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UuidUtil.flag = 1;

                startActivity(new Intent(getContext(), DistributingDetailActivity.class).
                        setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("doing_bean2", distributionBean2.get(position)));

            }
        });

    }

    /**
     * num carries the order id, not a box number; the box number and password are typed by the
     * user.
     */
    private void showSetBoxNumberDialog(String id, String num) {

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());

        final android.app.AlertDialog picDialog = builder.create();
        // The dialog is shown before the window is changed; setContentView below then replaces the
        // AlertDialog's own content with the inflated layout.
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.BOTTOM); //可以设置显示的位置

        View v = View.inflate(getContext(), R.layout.dialog_set_case_number_password, null);
        Button confirm = (Button) v.findViewById(R.id.bt_comfirm);
        final EditText saveNum = (EditText) v.findViewById(R.id.save_num);
        final EditText getGoodsPass = (EditText) v.findViewById(R.id.get_goods_password);
        View delete = v.findViewById(R.id.delete);


        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picDialog.dismiss();
            }
        });


        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before sending; the EditText references stay valid, so
                // inputData still reads their text.
                picDialog.dismiss();

                inputData();

            }

            private void inputData() {
                //发送url---订单、柜号、取货密码
                JsonVolleyRequestConnection.sendStringRequest(getContext(), HttpContents.alreadyArrive
                                + "?id=" + id + "&order_id=" + num
                                + "&box_num=" + Uri.encode(saveNum.getText().toString().trim())
                                + "&box_pwd=" + Uri.encode(getGoodsPass.getText().toString().trim()),
                        new JSONCallbackListener() {
                            @SuppressLint("LongLogTag")
                            @Override
                            public void onResponse(String response) {

                                Object code = JSON.parse(JSON.parseObject(response.toString()).get("code").toString());

                                // Success reloads both lists, which should move the delivered task
                                // out of the doing list.
                                if (code.toString().equals("1")) {
                                    ShowToast("配送成功！");
                                    downNetData();

                                } else {
                                    ShowToast("配送失败！");
                                }
                            }
                        });
            }
        });


        picDialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lParams = window.getAttributes();
        // Factor 1.0 makes the dialog as wide as the display, e.g. 1080 px for a 1080 px screen.
        lParams.width = (int) (display.getWidth() * 1.0);
        window.setAttributes(lParams);
        window.setContentView(v);
        // An AlertDialog keeps these focus flags when its own content holds no editable field;
        // clearing them lets the two EditTexts from the inflated layout bring up the keyboard.
        picDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 设置软键盘自动弹出
        picDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        //    请求数据，获取待配送与进行中制物的数据

        // 监听位置信息
        if (!"".equals(MyApplication.uuid)) {
            // Runs on every resume, including returns from the detail screen, so the lists are
            // reloaded each time the fragment comes back.
            initLocation();
        }else{
            T.showShort(getContext(), "请先登录!");
        }

    }

    /**
     * Same login check as onResume, then hides the refresh spinner after a fixed 2500 ms whether
     * or not the request has finished.
     */
    private void downNetData() {

        // 监听位置信息
        if (!"".equals(MyApplication.uuid)) {
            initLocation();
        }else{
            T.showShort(getContext(), "请先登录!");
        }


        // 隐藏刷新
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Clears the spinner started by a pull; when called from a claim or delivery, the
                // spinner may already be hidden.
                swipeRefresh.setRefreshing(false);
                return false;
            }
        }).sendEmptyMessageDelayed(0, 2500);

    }


    @Override
    public void onRefresh() {

        // A pull reloads through the same location path as onResume.
        downNetData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the network listener so location updates stop calling upLocation once the
        // fragment is destroyed.
        if (locationListener != null) {
            ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }
}
