/*
 * Shows the details of one order still waiting or under delivery. initData uses the static
 * UuidUtil.flag to choose which intent extra to read and takes its id. It then fetches the
 * not-yet-arrived detail record for that id. A response with code 1 is mapped into a
 * DistributingDetailBean and handed to setData. setData builds a day-and-period label, fills the
 * texts and loads the cover image. initView must precede initData because the response writes into
 * the views.
 */
package com.talrevex.dandy.shengxiandistribution.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.bean.DistributingDetailBean;
import com.talrevex.dandy.shengxiandistribution.bean.WaitDistributionBean2;
import com.talrevex.dandy.shengxiandistribution.bean.WaitDistributionBean3;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONImageCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONImageErrorListener;
import com.talrevex.dandy.shengxiandistribution.utils.JsonVolleyRequestConnection;
import com.talrevex.dandy.shengxiandistribution.utils.UuidUtil;
import com.test720.auxiliary.Utils.NoBarBaseActivity;

public class DistributingDetailActivity extends NoBarBaseActivity {
    private LinearLayout rlBack;
    private TextView goodsName;
    private TextView goodsPrice;
    private TextView orderNum;
    private TextView getTime;
    private TextView getPersonalNmae;
    private TextView phoneNum;
    private TextView address;
    private ImageView pic;

    protected String id;


    /**
     * Only one of the two list beans is filled, chosen by UuidUtil.flag, and the other keeps its
     * empty default.
     */
    protected WaitDistributionBean3 waitDistributionBean3 = new WaitDistributionBean3();
    private WaitDistributionBean2 waitDistributionBean2  = new WaitDistributionBean2();
    private DistributingDetailBean distributingDetailBean = new DistributingDetailBean();
    private String mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributing_detail);

        initView();
        initData();
        setListener();
    }

    private void initData() {
        // The flag tells which list the caller came from: 2 reads extra wait_bean3 and 1 reads
        // doing_bean2. Any other value leaves id null, and string concatenation then appends the
        // text null to the request URL.
        if (UuidUtil.flag == 2) {
            waitDistributionBean3 = (WaitDistributionBean3) getIntent().getSerializableExtra("wait_bean3");
            id = waitDistributionBean3.getId();
        }
        if (UuidUtil.flag == 1) {
            waitDistributionBean2 = (WaitDistributionBean2) getIntent().getSerializableExtra("doing_bean2");
            id = waitDistributionBean2.getId();
        }
        initInternetData();
    }

    private void initView() {
        rlBack = (LinearLayout) findViewById(R.id.ll_back);
        goodsName = (TextView) findViewById(R.id.tv_goods_name);
        goodsPrice = (TextView) findViewById(R.id.tv_goods_price);
        getTime = (TextView) findViewById(R.id.get_time);
        orderNum = getView(R.id.order_num);
        getPersonalNmae = getView(R.id.get_personal_name);
        phoneNum = getView(R.id.et_phone_number);
        address = getView(R.id.address);
        pic = getView(R.id.iv_children_pic);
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
            default:
                break;
        }
    }


    private void setData(DistributingDetailBean distributingDetailBean) {
        // A day value of 2 reads as tomorrow. Every other value, 1 included, reads as today.
        if (distributingDetailBean.getDay()==2){
            mDay="明天";
        }else{
            mDay="今天";
        }
        // zzw picks the period placed after the day word: 1 morning, 2 noon, 3 evening. For day 2
        // and zzw 3 the text reads 明天晚上, tomorrow evening. Any other zzw leaves the time view with
        // the text it already has.
        switch (distributingDetailBean.getZzw()) {
            case 1:
                getTime.setText(mDay+"早上");
                break;
            case 2:
                getTime.setText(mDay+"中午");
                break;
            case 3:
                getTime.setText(mDay+"晚上");
                break;

        }
        goodsName.setText(distributingDetailBean.getTitle());
        // The price is shown as received, prefixed with the yuan sign.
        goodsPrice.setText("￥"+distributingDetailBean.getPrice());
        orderNum.setText(distributingDetailBean.getOrder_num());
        phoneNum.setText(distributingDetailBean.getTel());
        getPersonalNmae.setText(distributingDetailBean.getPeople());
        address.setText(distributingDetailBean.getAddress());
        // The cover path is appended to the image base URL. A failed load falls back to
        // pic_default.
        JsonVolleyRequestConnection.sendImageRequest(getApplicationContext(), HttpContents.imageUrl + distributingDetailBean.getCover(), new JSONImageCallbackListener() {
            @Override
            public void onResponse(Bitmap response) {
                pic.setImageBitmap(response);
            }
        }, new JSONImageErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pic.setImageResource(R.mipmap.pic_default);
            }
        });
    }


    private void initInternetData() {

        // This builds the URL the same way as the delivered-order screen, but against the
        // not-yet-arrived detail endpoint.
        JsonVolleyRequestConnection.sendStringRequest(getApplicationContext(), HttpContents.noArriveDetails + id, new JSONCallbackListener() {
            @Override
            public void onResponse(String result) {
                JSONObject jsonObject = JSON.parseObject(result.toString());
                Object object = JSON.parse(jsonObject.get("code").toString());
                if (object.toString().equals("1")) {
                    // A mapping failure is only printed. distributingDetailBean then keeps its
                    // previous value, the empty bean from construction, and setData still runs on
                    // it.
                    try {
                        distributingDetailBean = JSON.parseObject(jsonObject.getJSONObject("list").toString(),DistributingDetailBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setData(distributingDetailBean);
                } else {
                    ShowToast("获取失败！");
                }
            }
        });
    }


}
