/*
 * A screen fragment for the user's profile. On every resume it fetches the profile for the session
 * id held in MyApplication.uuid, fills in the name and phone fields and loads the avatar, falling
 * back to a bundled image. The row clicks go to onClick by view id and open other activities. The
 * header row opens a chooser that starts the image selector for one picture; onActivityResult
 * shrinks that file and posts it with the id. Logout clears the id, saves it and returns to login.
 * The views are built in onCreateView and must exist before setListener runs in onActivityCreated.
 */
package com.talrevex.dandy.shengxiandistribution.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.activity.AboutUsActivity;
import com.talrevex.dandy.shengxiandistribution.activity.AdviceActivity;
import com.talrevex.dandy.shengxiandistribution.activity.DistributionRecordActivity;
import com.talrevex.dandy.shengxiandistribution.activity.EditInfoActivity;
import com.talrevex.dandy.shengxiandistribution.activity.LoginActivity;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;
import com.talrevex.dandy.shengxiandistribution.bean.EditInformationSucceed1;
import com.talrevex.dandy.shengxiandistribution.bean.Login1;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONImageCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONImageErrorListener;
import com.talrevex.dandy.shengxiandistribution.utils.JsonVolleyRequestConnection;
import com.talrevex.dandy.shengxiandistribution.utils.UuidUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.test720.auxiliary.Utils.ActivityUtil;
import com.test720.auxiliary.Utils.BaseFragment;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 个人中心界面
 */

public class PersonCenterFragment extends BaseFragment {
    /**
     * Built once per onCreateView by initView and returned to the framework as the fragment's
     * view.
     */
    private View rootView;
    private RelativeLayout rlAdvice;
    private RelativeLayout rlEditInfo;
    private RelativeLayout rlCallForHelp;
    private RelativeLayout rlDistributionRecord;
    private RelativeLayout rlAboutUs;
    private RelativeLayout rlHeader;
    private TextView phoneNum;
    private Button btLoginOut;
    private ImageView personHeader;
    /**
     * Created only when null, so it survives a rebuilt view on the same fragment instance, and it
     * is stopped in onDestroy; the requests in this class go through JsonVolleyRequestConnection
     * and do not receive it.
     */
    private RequestQueue queue;
    private static boolean signBety = false;


    private final int TAKE_PICTURE = 0;
    /**
     * The camera and album paths share this request code, so onActivityResult handles both results
     * the same way.
     */
    private final int REQUEST_IMAGE = 1;
    /**
     * Set when an upload starts and dismissed in both the success and failure callbacks, so the
     * progress dialog cannot stay open after the request ends.
     */
    private ProgressDialog prd;
    private Login1 login1;
    private TextView mName;
    private File imageFile;
    /**
     * Starts as an empty bean so the edit row always has an extra to pass, even before the first
     * profile request returns; each successful refresh replaces it.
     */
    protected EditInformationSucceed1 informationSucceed1 = new EditInformationSucceed1();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the views and finds them here; listeners are attached later in
        // onActivityCreated.
        initView(inflater);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListener();
    }

    private void initView(LayoutInflater inflater) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_person_center, null);
        rlAdvice = (RelativeLayout) rootView.findViewById(R.id.rl_advice);
        rlEditInfo = (RelativeLayout) rootView.findViewById(R.id.rl_edit_info);
        rlCallForHelp = (RelativeLayout) rootView.findViewById(R.id.rl_call_for_help);
        rlDistributionRecord = (RelativeLayout) rootView.findViewById(R.id.rl_distribution_record);
        rlAboutUs = (RelativeLayout) rootView.findViewById(R.id.rl_about_us);
        rlHeader = (RelativeLayout) rootView.findViewById(R.id.rl_header);
        btLoginOut = (Button) rootView.findViewById(R.id.bt_login_out);
        personHeader = (ImageView) rootView.findViewById(R.id.person_header);
        phoneNum = (TextView) rootView.findViewById(R.id.tv_phone_number);
        mName = (TextView) rootView.findViewById(R.id.tv_name);
        // The queue takes the application context rather than the activity, so it does not hold a
        // reference to the hosting activity.
        if (queue == null) {
            queue = Volley.newRequestQueue(this.getActivity().getApplicationContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume means that coming back from the edit screen shows the updated
        // name, phone and avatar.
        initInternet();
    }

    private void initInternet() {
        // The request URL is the refresh endpoint with the current uuid appended to it.
        JsonVolleyRequestConnection.sendStringRequest(this.getContext(), HttpContents.refreshSelfInfo+MyApplication.uuid, new JSONCallbackListener() {
            @Override
            public void onResponse(String s) {
                Log.e("==TAG==", s);
                JSONObject object = JSON.parseObject(s.toString());
                // Parsing the code value and comparing its string form accepts both a number and a
                // string; for example 1 and "1" both become "1".
                Object code = JSON.parse(object.get("code").toString());
                if (code.toString().equals("1")) {
                    ManageJson(object);
                } else {
                    ShowToast("个人信息获取错误！");
                }
            }
            private void ManageJson(JSONObject object) {

                // The "list" field holds one profile object, which is mapped onto the bean and
                // replaces the old one in full.
                informationSucceed1 = JSON.parseObject(object.get("list").toString(), EditInformationSucceed1.class);
                mName.setText(informationSucceed1.getUsername());
                phoneNum.setText(informationSucceed1.getPhone());
                // The avatar URL is the image base plus the profile's pic path; if the request
                // fails, the error listener shows the default header image.
                JsonVolleyRequestConnection.sendImageRequest(PersonCenterFragment.this.getContext(), HttpContents.imageUrl + informationSucceed1.getPic(), new JSONImageCallbackListener() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        personHeader.setImageBitmap(bitmap);
                    }
                }, new JSONImageErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        personHeader.setImageResource(R.mipmap.person_header);
                    }
                });
            }
        });
    }

    /**
     * The five plain rows share this fragment's onClick, which switches on the view id; the header
     * and logout buttons get their own handlers.
     */
    private void setListener() {
        rlAdvice.setOnClickListener(this);
        rlEditInfo.setOnClickListener(this);
        rlCallForHelp.setOnClickListener(this);
        rlDistributionRecord.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        rlHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseHeaderDialog();
            }
        });
        btLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation step before logout; cancelling only closes the dialog and changes
                // nothing.
                final SweetAlertDialog pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE);
                pDialog.setTitleText("你确定要退出吗?");
                pDialog.setContentText("退出登录后用户的个人数据将被清空!");
                pDialog.setConfirmText("确定");
                pDialog.setCancelText("取消");
                pDialog.setCancelable(true);
                pDialog.show();
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The login screen starts before the id is cleared; the id is then set to
                        // an empty string and saved, and only after that is the hosting activity
                        // closed through ActivityUtil.
                        startActivity(new Intent(getContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        pDialog.dismiss();
                        //将UUID置空以退出
                        MyApplication.uuid = "";
                        UuidUtil.saveLoginInfo(getContext());
                        ActivityUtil.finishActivity(mContext);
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

    @Override
    public void onClick(View v) {
        // This default intent is replaced by the last three cases; the edit and call cases build
        // their own intents.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Passes whatever the last refresh loaded, or the empty bean if no refresh has
            // finished, under the key "info".
            case R.id.rl_edit_info:

                //页面跳转携带数据
                startActivity(new Intent(getActivity().getApplicationContext(), EditInfoActivity.class).putExtra("info", informationSucceed1));
                break;
            case R.id.rl_call_for_help:
                // ACTION_CALL places the call directly instead of opening the dialer, which needs
                // the call-phone permission at runtime.
                Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "0900-0000000"));
                startActivity(it);
                break;
            case R.id.rl_distribution_record:
                intent = new Intent(getContext(), DistributionRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_advice:
                intent = new Intent(getContext(), AdviceActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_about_us:
                intent = new Intent(getContext(), AboutUsActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void showChooseHeaderDialog() {
        //选择图片源的弹出框
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog is shown before its window is changed; the custom layout is set last with
        // window.setContentView, so it replaces the dialog's default content.
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        View v = View.inflate(getContext(), R.layout.dialog_choose_header, null);
        LinearLayout llCamera = (LinearLayout) v.findViewById(R.id.ll_camera);
        LinearLayout llAlbum = (LinearLayout) v.findViewById(R.id.ll_album);
        llAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //相册路径
                choosePicFromAlbum();
                // The chooser closes right after the selector activity is launched.
                picDialog.cancel();
            }
        });
        llCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //相机拍摄
                choosePicFromCamera();
                picDialog.cancel();
            }
        });
        picDialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        android.view.WindowManager.LayoutParams lParams = window.getAttributes();
        // The dialog width is two thirds of the display width; for example, a 1080 pixel screen
        // gives 720.
        lParams.width = (int) (display.getWidth() * 2.00 / 3);
        window.setAttributes(lParams);
        window.setContentView(v);
    }

    private void choosePicFromCamera() {
        //拍摄照片的方法
        Intent intent = new Intent(getContext(), MultiImageSelectorActivity.class);
// whether show camera
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
// select count mode
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        // Single-select mode with the camera tile shown, so the result list holds one path,
        // whether it was taken or picked.
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    private void choosePicFromAlbum() {
        //从相册中选择照片的方法
        Intent intent = new Intent(getContext(), MultiImageSelectorActivity.class);
// whether show camera
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
// select count mode
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        startActivityForResult(intent, REQUEST_IMAGE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("==TAG1===", "Photo");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first entry is used further down, which matches the single-select mode
                // used by both launch paths.
                final ArrayList<String> images = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                Log.e("==TAG===", "Photo");
                //将图片流传到服务器

                prd=ProgressDialog.show(mContext,null,"上传中");
                ByteArrayOutputStream baos=new ByteArrayOutputStream();
                Bitmap srcBImage= BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
                srcBImage.compress(Bitmap.CompressFormat.PNG, 10, baos);
                byte[] byteArray=baos.toByteArray();
                String img= new String(Base64.encodeToString(byteArray, Base64.DEFAULT));
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();


                // The chosen file is shrunk and recompressed by resizeBitmap and sent as the
                // multipart part head_image with the file name temp.png.
                params.put("head_image", resizeBitmap(images.get(0)), "temp.png", "image/png");
                // The session id goes with the image so the server can tell which user's avatar to
                // change.
                params.add("cid", MyApplication.uuid);
                client.post(HttpContents.editInfo, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        prd.dismiss();
                        Log.e("AsyncHttpClientef", String.valueOf(responseBody));
                        ShowToast("上传成功!");
                        // On success the avatar is loaded from the local file through Glide rather
                        // than fetched again; the next resume reloads it from the server.
                        Glide.with(PersonCenterFragment.this).load(new File(images.get(0))).into(personHeader);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        prd.dismiss();
                        ShowToast("无法上传，请检查网络或稍后再试!");
                    }
                });

            }
        }
    }


    /**
     * Decodes in two passes: first only the size, then a subsampled bitmap, which compressImage
     * then turns into JPEG bytes.
     */
    public ByteArrayInputStream resizeBitmap(String file){

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // With bounds-only decoding, decodeFile fills outWidth and outHeight without allocating
        // pixels, and the bitmap it returns is not used.
        newOpts.inJustDecodeBounds = true;



        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, which halves the decoded memory
        // and drops the alpha channel.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//降低图片从ARGB888到RGB565

        Bitmap bitmap = BitmapFactory.decodeFile(file, newOpts);

        newOpts.inJustDecodeBounds = false;

        int w = newOpts.outWidth;

        int h = newOpts.outHeight;

//目标高和宽

        float hh = 800f;



        float ww = 480f;
//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;

//be=1表示不缩放

        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放

            // Landscape images are scaled by width against 480; for example, a width of 3000 gives
            // (int) 6.25 = 6. The decoder rounds inSampleSize down to a power of two, so the image
            // is decoded at one quarter of its size.
            be = (int) (newOpts.outWidth / ww);

        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放

            // Portrait images are scaled by height against 800; for example, a height of 3000
            // gives (int) 3.75 = 3, which decodes at half size. A square image matches neither
            // branch and stays at 1.
            be = (int) (newOpts.outHeight / hh);

        }

        // Keeps the factor at least 1, the value that means no subsampling.
        if (be <= 0) be = 1;

        newOpts.inSampleSize = be;//设置缩放比例

//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了

        bitmap = BitmapFactory.decodeFile(file, newOpts);

//压缩好比例大小后再进行质量压缩
        return compressImage(bitmap);


    }




    /**
     * Returns the encoded bytes as an in-memory stream, ready to be used as a multipart body, and
     * recycles the bitmap it was given.
     */
    private ByteArrayInputStream compressImage(Bitmap bitmap){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();                    //质量压缩方法，把压缩后的数据存放到baos中

        // The first encode uses JPEG at quality 60; the options value starts at 100 and is only
        // used inside the loop.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);                    int options = 100;

//循环判断压缩后图片是否仍过大，过大则继续压缩


        while ( baos.toByteArray().length /10240>100) {                        baos.reset();//重置baos即清空baos

            // The loop runs only while the integer division by 10240 exceeds 100, meaning at least
            // 101 × 10240 = 1,034,240 bytes. Each pass empties baos and encodes again at options,
            // starting at 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中

            // Each pass lowers the quality by 10, so the passes use 100, 90, 80 and so on until
            // the size test fails.
            options -= 10;//每次都减少10

        }
        //把压缩后的数据baos存放到ByteArrayInputStream中

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The bytes have already been copied into the stream, so the bitmap can be recycled here;
        // it must not be drawn after this point.
        if (bitmap != null) {
            bitmap.recycle();
            System.gc();// 通知系统回收
        }
        return  isBm;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads when the fragment is destroyed; the queue is not
        // recreated unless initView runs again.
        if (queue != null) {
            queue.stop();
        }
    }
}
