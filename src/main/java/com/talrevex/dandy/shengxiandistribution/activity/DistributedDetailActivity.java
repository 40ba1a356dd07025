/*
 * Shows the details of one delivered order. initData takes the list item passed under the intent
 * extra alreadyYeyArriveBeen, keeps its id, and requests the detail record for that id. A response
 * with code 1 has its list object mapped into an AlreadyArrivedetail and handed to setData.
 * setData fills the text views, then loads the cover image. initView has to run before initData
 * because the response writes into the views it finds.
 */
package com.talrevex.dandy.shengxiandistribution.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.bean.AlreadyArrivedetail;
import com.talrevex.dandy.shengxiandistribution.bean.AlreadyYeyArriveBean;
import com.talrevex.dandy.shengxiandistribution.utils.DateUtils;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONImageCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONImageErrorListener;
import com.talrevex.dandy.shengxiandistribution.utils.JsonVolleyRequestConnection;
import com.test720.auxiliary.Utils.NoBarBaseActivity;

public class DistributedDetailActivity extends NoBarBaseActivity {
    private LinearLayout rlBack;
    private TextView goodsName;
    private TextView goodsPrice;
    private TextView orderNum;
    private TextView getTime;
    private TextView getPersonalNmae;
    private TextView phoneNum;
    private TextView openNum;
    private TextView openPsw;
    private TextView address;
    private ImageView pic;

    /**
     * Both beans start as empty objects and are replaced: the list bean by the intent extra, the
     * detail bean by the server response.
     */
    private AlreadyArrivedetail alreadyArrivedetail = new AlreadyArrivedetail();
    private AlreadyYeyArriveBean alreadyYeyArriveBeen = new AlreadyYeyArriveBean();
    protected String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_distributing_detail);

        initView();
        initData();
        setListener();
    }

    private void initData() {
        // The caller must put a serializable AlreadyYeyArriveBean under this key. Without it,
        // getSerializableExtra returns null and getId is then called on null.
        alreadyYeyArriveBeen = (AlreadyYeyArriveBean) getIntent().getSerializableExtra("alreadyYeyArriveBeen");
        id = alreadyYeyArriveBeen.getId();
        initInternetData();
    }

    private void initView() {
        rlBack = (LinearLayout) findViewById(R.id.ll_back);
        goodsName = (TextView) findViewById(R.id.tv_goods_name);
        goodsPrice = (TextView) findViewById(R.id.tv_goods_price);
        orderNum = getView(R.id.order_num);
        getTime = getView(R.id.get_time);
        getPersonalNmae = getView(R.id.get_personal_name);
        phoneNum = getView(R.id.et_phone_number);
        address = getView(R.id.address);
        openNum = getView(R.id.open_num);
        openPsw = getView(R.id.open_psw);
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


    private void setData(AlreadyArrivedetail alreadyArrivedetail) {
        goodsName.setText(alreadyArrivedetail.getTitle());
        goodsPrice.setText("");
        orderNum.setText(alreadyArrivedetail.getOrder_num());
        // Shows the time-of-day string, two spaces, then the date string. DateUtils derives both
        // from the same arrive_time value.
        getTime.setText(DateUtils.getDateToTimeString(alreadyArrivedetail.getArrive_time()) + "  " + DateUtils.getDateToString(alreadyArrivedetail.getArrive_time()));
        phoneNum.setText(alreadyArrivedetail.getTel());
        getPersonalNmae.setText(alreadyArrivedetail.getPeople());
        address.setText(alreadyArrivedetail.getAddress());
        // The box number and password are copied from the record as given.
        openNum.setText(alreadyArrivedetail.getBox_num());
        openPsw.setText(alreadyArrivedetail.getBox_pwd());
        // The cover path is appended to the image base URL. On a load error the placeholder
        // pic_default is shown instead.
        JsonVolleyRequestConnection.sendImageRequest(getApplicationContext(), HttpContents.imageUrl + alreadyArrivedetail.getCover(), new JSONImageCallbackListener() {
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
        // The id is appended directly to the detail URL, so the request targets the order chosen
        // on the previous screen.
        JsonVolleyRequestConnection.sendStringRequest(getApplicationContext(), HttpContents.alreadyArriveDetails + id, new JSONCallbackListener() {
            @Override
            public void onResponse(String result) {
                Log.e("==TAG==", result.toString());
                JSONObject jsonObject = JSON.parseObject(result.toString());
                // The code is stringified and re-parsed so 1 and "1" compare equal. Only code 1
                // leads to parsing the list object, and any other code shows a failure toast.
                Object object = JSON.parse(jsonObject.get("code").toString());
                if (object.toString().equals("1")) {
                    alreadyArrivedetail = JSON.parseObject(jsonObject.getJSONObject("list").toString(), AlreadyArrivedetail.class);
                    setData(alreadyArrivedetail);
                } else {
                    ShowToast("获取失败！");
                }
            }
        });
    }


}
