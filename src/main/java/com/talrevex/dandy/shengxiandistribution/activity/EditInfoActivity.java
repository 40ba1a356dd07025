/*
 * Loads the signed-in user's profile into editable fields, sends edits back to the server and
 * uploads a new portrait. onCreate binds the views, fetches the profile with initLast and
 * registers the activity as click handler. Confirm runs initConfirm, which checks the age and then
 * calls linkInter to post the form. A success code waits one second, refreshes the stored portrait
 * path and returns to MainActivity. A portrait picked through ImageSelectorActivity comes back in
 * onActivityResult, is scaled and compressed, and is posted as multipart data. The static
 * NUM_GENDER and the last edit response in information carry state between these steps and into
 * onDestroy.
 */
package com.talrevex.dandy.shengxiandistribution.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.application.MyApplication;
import com.talrevex.dandy.shengxiandistribution.bean.EditInformation;
import com.talrevex.dandy.shengxiandistribution.bean.EditInformationSucceed;
import com.talrevex.dandy.shengxiandistribution.bean.EditInformationSucceed1;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackErrorListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONImageCallbackListener;
import com.talrevex.dandy.shengxiandistribution.utils.JSONImageErrorListener;
import com.talrevex.dandy.shengxiandistribution.utils.JsonVolleyRequestConnection;
import com.talrevex.dandy.shengxiandistribution.view.SelfInformationGenderView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.test720.auxiliary.Utils.NoBarBaseActivity;
import com.test720.auxiliary.Utils.T;
import com.yongchun.library.view.ImageSelectorActivity;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EditInfoActivity extends NoBarBaseActivity{

    private ImageView mPortrait;
    private EditText etName;
    private TextView etGender;
    private EditText etAge;
    private EditText etPhoneNumber;
    private RequestQueue mQueue;
    /**
     * Created empty by initInformation during onCreate and replaced by each edit response;
     * onDestroy reads its code, so it must never be left null.
     */
    private EditInformation information;
    private EditInformationSucceed refreshInformation;
    private EditInformationSucceed1 refreshInformation1;
    private LinearLayout rlBack;
    private RelativeLayout rlChooseHeader;
    private Button btConfirm;
    private SelfInformationGenderView menuGenderWindow;
    /**
     * Other screens may also set the static flag below, so its value can outlive this activity.
     */
    private String cid;
    private ProgressDialog prd;
    private ProgressDialog pd;
    private String gender;
    private String name;
    private String phoneNumber;
    private final int TAKE_PICTURE = 0;
    private final int REQUEST_IMAGE = 1;
    private File imageFile;
    private static int sex = 3;
    private static Boolean first = true;
    private String age = "3";
    /**
     * Keys for the name and phone extras sent to MainActivity after a successful edit.
     */
    private int EDIT_INFO = 1;
    public static String NAME = "name";
    public static String PHONENUM = "phone";
    /**
     * This field is static, so the chosen gender is shared by all instances and is kept after the
     * screen closes. The loaded sex sets it, and the gender picker changes it.
     */
    public static int NUM_GENDER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        initView();
        setListener();

    }

    /**
     * Starts as an empty bean so it is never null, then is replaced by the "list" object of the
     * profile response in ManageJson.
     */
    private EditInformationSucceed1 informationSucceed1 = new EditInformationSucceed1();
    private void initView() {

        rlBack = (LinearLayout) findViewById(R.id.ll_back);  //返回按钮
        rlChooseHeader = (RelativeLayout) findViewById(R.id.rl_choose_header);
        btConfirm = (Button) findViewById(R.id.bt_confirm_info);  //确认修改按钮
        etName = (EditText) findViewById(R.id.et_name);  //姓名编辑框
        etGender = (TextView) findViewById(R.id.et_gender);
        etAge = (EditText) findViewById(R.id.et_age);
        mPortrait = (ImageView) findViewById(R.id.imageView1);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        // Each tap builds a new picker window. btn1 selects 1 with label "男" and btn2 selects 2
        // with label "女"; any other id only dismisses it.
        etGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 实例化性别选择窗口
                menuGenderWindow = new SelfInformationGenderView(EditInfoActivity.this, new View.OnClickListener() {
                    public void onClick(View v) {
                        menuGenderWindow.dismiss();
                        switch (v.getId()) {
                            case R.id.btn1:
                                NUM_GENDER = 1;
                                etGender.setText("男");
                                break;

                            case R.id.btn2:
                                NUM_GENDER = 2;
                                etGender.setText("女");
                                break;

                            default:
                                break;
                        }
                    }
                });
                // 显示窗口
                menuGenderWindow.showAtLocation((View) EditInfoActivity.this.findViewById(R.id.sv_si_all), Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
            }
        });
        // initVolley must run before any internetRefresh call, because that method queues on
        // mQueue. initLast sends its request through JsonVolleyRequestConnection instead of
        // mQueue.
        initInformation();
        initVolley();
        initLast();
    }

    private void initInformation() {
        if (information == null) {
            information = new EditInformation();
            refreshInformation = new EditInformationSucceed();
        }
    }

    //请求个人信息服务器
    @SuppressLint("LongLogTag")
    private void initLast() {
        // With an empty uuid no request is sent, and the fields keep their layout defaults.
        if(!"".equals(MyApplication.uuid)){
            JsonVolleyRequestConnection.sendStringRequest(getApplicationContext(), HttpContents.refreshSelfInfo + MyApplication.uuid, new JSONCallbackListener() {
                @Override
                public void onResponse(String response) {
                    JSONObject list = JSON.parseObject(response.toString());
                    // Only code "1" fills the form; any other code only shows a toast.
                    Object code = JSON.parse(list.get("code").toString());
                    if(code.toString().equals("1")){
                        ManageJson(list);
                    }else{
                        ShowToast("个人信息获取错误！");
                    }
                }

                //解析个人信息的json，并显示头像和资料
                private void ManageJson(JSONObject response) {
                    // The profile's "list" object is mapped to the bean, and its pic value is
                    // appended to imageUrl to fetch the portrait. The image request runs on its
                    // own, so the text fields may be filled before the picture arrives.
                    informationSucceed1 = JSON.parseObject(response.get("list").toString(), EditInformationSucceed1.class);
                    JsonVolleyRequestConnection.sendImageRequest(getApplicationContext(), HttpContents.imageUrl + informationSucceed1.getPic(), new JSONImageCallbackListener() {
                        @Override
                        public void onResponse(Bitmap msg) {
                            mPortrait.setImageBitmap(msg);
                        }
                    }, new JSONImageErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            //请求失败
                            mPortrait.setImageResource(R.mipmap.person_header);  //默认初始化图片
                        }
                    });
                    try {
                        if (informationSucceed1 != null) {
                            etName.setText(informationSucceed1.getUsername());
                            // Only sex values 1 and 2 change the label and the value sent. Any
                            // other value leaves etGender as it was in the layout.
                            if (informationSucceed1.getSex() == 1) {
                                etGender.setText("男");
                                NUM_GENDER = 1;
                            }
                            if (informationSucceed1.getSex() == 2) {
                                etGender.setText("女");
                                NUM_GENDER = 2;
                            }
                            // Appending "" turns the age into text for setText, so a numeric age
                            // such as 25 shows as "25".
                            etAge.setText(informationSucceed1.getAge()+"");
                            etPhoneNumber.setText(informationSucceed1.getPhone());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    private void initVolley() {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getApplicationContext());
        }
    }

    private void setListener() {
        // All three views share this activity's onClick, which tells them apart by view id.
        rlBack.setOnClickListener(this);
        rlChooseHeader.setOnClickListener(this);
        btConfirm.setOnClickListener(this);
        manageAge();
    }

    private void manageAge() {
        etAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns: a third digit such as "100" shows the toast but stays in the field.
                // initConfirm checks the length again before sending.
                if (etAge.length() > 2) {
                    ShowToast("年龄不能大于99");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // The refresh runs after finish(), so its response can still write the stored
                // portrait path once this screen is gone.
                internetRefresh();
                finish();
                break;
            case R.id.rl_choose_header:

                ShowChooseHeaderDialog();
                break;
            case R.id.bt_confirm_info:
                initConfirm();
                break;
        }
    }

    private void initConfirm() {
        // These trimmed copies are later sent to MainActivity as extras and saved in onDestroy.
        // gender holds the label text, while the request sends NUM_GENDER.
        name = etName.getText().toString().trim();
        gender = etGender.getText().toString().trim();
        age = etAge.getText().toString().trim();
        phoneNumber = etPhoneNumber.getText().toString().trim();
        // Counts the raw field text, spaces included, so "1 2" also fails even though age is
        // trimmed to "1 2".
        if (etAge.length() > 2) {
            ShowToast("年龄不能大于99");
        } else {
            linkInter();
        }

    }

    private void linkInter() {
        pd = ProgressDialog.show(this, null, "上传中···");
        HashMap map = new HashMap();
        // Spaces are removed from the phone, for example "138 0000 0000" becomes "13800000000".
        // The name is sent untrimmed, unlike the name field kept for later.
        map.put("phone", etPhoneNumber.getText().toString().replace(" ", ""));
        map.put("username", etName.getText().toString());
        map.put("sex", NUM_GENDER + "");
        map.put("age", age);
        map.put("cid", MyApplication.uuid);

        Log.e("===TAG个人资料上传参数===", etPhoneNumber.getText().toString().replace(" ", "") + "&username=" + etName.getText().toString() + "&sex=" + NUM_GENDER + "&age=" + age + "&cid=" + MyApplication.uuid);

        // Both callbacks dismiss pd, so the progress dialog shown above closes whether the request
        // succeeds or fails.
        JsonVolleyRequestConnection.sendPostStringRequest(getApplicationContext(), HttpContents.editInfo, new JSONCallbackListener() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                Log.e("TAG-------------", response.toString());
                String json = response.toString();
                JSONObject jsonObject = JSON.parseObject(json);
                // The whole response is mapped to EditInformation. Code "0" means rejected, "1"
                // success and "2" a disabled account; other codes show a login error, and a null
                // code counts as a server error.
                information = JSON.parseObject(jsonObject.toString(), EditInformation.class);
                if (information.getCode() != null) {
                    if (information.getCode().equals("0")) {

                        T.showShort(getApplicationContext(), "修改失败,请检查个人信息是否重复或稍后再试!");

                    } else if (information.getCode().equals("1")) {
                        T.showLong(getApplicationContext(), "修改成功！");
                        // The one-second delay gives the success toast time to show before
                        // refreshing and leaving. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
                        // MainActivity and closes the activities above it, this one included.
                        Handler handler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                internetRefresh();
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.putExtra(NAME, name);
                                intent.putExtra(PHONENUM, phoneNumber);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                return false;
                            }
                        });
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else if (information.getCode().equals("2")) {
                        T.showShort(getApplicationContext(), "账号被禁用!");
                    } else {
                        T.showShort(getApplicationContext(), "登录错误!");
                    }
                } else {
                    T.showShort(getApplicationContext(), "服务器异常");
                }
            }
        }, new JSONCallbackErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("===error===", error.toString());
                pd.dismiss();
                T.showShort(getApplicationContext(), "服务器异常");
            }
        }, map);

    }

    private void internetRefresh() {
        // Fetches the profile with cid as a query parameter. Only code 1 stores the portrait path
        // under "pic" in "INFO_EDIT1". Network errors are ignored.
        JsonObjectRequest request = new JsonObjectRequest(HttpContents.refreshPersonalInfo + "?cid=" + MyApplication.uuid, null, new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                String json = response.toString();
                JSONObject jsonObject = JSON.parseObject(json);
                refreshInformation = JSON.parseObject(jsonObject.toString(), EditInformationSucceed.class);
                if (refreshInformation.getList() != null) {
                    // refreshInformation1 is only parsed when list is present, and the pic write
                    // below reads it.
                    refreshInformation1 = JSON.parseObject(jsonObject.getJSONObject("list").toString(), EditInformationSucceed1.class);
                }
                Log.e("internetRefresh--", json);

                if (refreshInformation.getCode() == 1) {
                    SharedPreferences preferences = getSharedPreferences("INFO_EDIT1", 8);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("pic", refreshInformation1.getPic());
                    Log.e("internetRefresh--", refreshInformation1.getPic());
                    editor.commit();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        mQueue.add(request);
    }

    /**
     * The dialog is shown before its window is changed; only then is the custom view set as the
     * whole window content.
     */
    private void ShowChooseHeaderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog picDialog = builder.create();
        picDialog.show();
        Window window = picDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        View v = View.inflate(this, R.layout.dialog_choose_header, null);
        LinearLayout llCamera = (LinearLayout) v.findViewById(R.id.ll_camera);
        LinearLayout llAlbum = (LinearLayout) v.findViewById(R.id.ll_album);
        llAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePicFromAlbum();
                picDialog.cancel();
            }
        });
        llCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePicFromCamera();
                picDialog.cancel();
            }
        });
        picDialog.setCanceledOnTouchOutside(true);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // The dialog is two thirds of the screen width, for example 720 pixels on a 1080-pixel
        // screen.
        p.width = (int) (d.getWidth() * (2.0 / 3));
        window.setAttributes(p);
        window.setContentView(v);
    }

    private void choosePicFromCamera() {
        // Camera and album start the same selector for one image in single mode and differ only in
        // the fourth and fifth boolean flags.
        ImageSelectorActivity.start(this, 1, ImageSelectorActivity.MODE_SINGLE, true, false, true);
    }

    private void choosePicFromAlbum() {
        ImageSelectorActivity.start(this, 1, ImageSelectorActivity.MODE_SINGLE, false, true, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result of the image selector's request is handled. Any other result
        // leaves the portrait unchanged.
        if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            // 获取返回的图片列表
            final ArrayList<String> images = data.getStringArrayListExtra("outputList");
            //将图片处理后上传服务器
            prd = ProgressDialog.show(EditInfoActivity.this, null, "上传中");
            // img is built from the launcher icon here, and the upload below does not use it.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);
            byte[] b = baos.toByteArray();
            String img = new String(Base64.encodeToString(b, Base64.DEFAULT));
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            //  第一个参数是上传服务器以后进行遍历的键名，第二个参数是file资源还可以是inputStream，第三个参数是在服务器上的文件名。
            params.put("head_image", resizeBitmap(images.get(0)), "temp.png", "image/png");
            // The upload posts to the same editInfo endpoint as the form. Only the head image and
            // cid are sent, so the other profile fields are not resent.
            params.add("cid", MyApplication.uuid);
            // On success the portrait is loaded by Glide from the local file, not from the server.
            // On failure the portrait and the stored path stay unchanged.
            client.post(HttpContents.editInfo, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                    internetRefresh();
                    first = false;
                    prd.dismiss();
                    Log.e("AsyncHttpClientef", String.valueOf(arg2));
                    T.showShort(getApplicationContext(), "上传成功!");
                    Glide.with(EditInfoActivity.this).load(new File(images.get(0))).into(mPortrait);

                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    prd.dismiss();
                    T.showShort(getApplicationContext(), "无法上传，请检查网络或稍后再试!");

                }
            });
        }
    }

    //图片重构
    public ByteArrayInputStream resizeBitmap(String file) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // With inJustDecodeBounds set, only the size is read into newOpts.outWidth and outHeight,
        // and no pixels are loaded.
        BitmapFactory.decodeFile(file, newOpts);//此时返回bm为空
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        //现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
        float hh = 800f;//这里设置高度为800f
        float ww = 480f;//这里设置宽度为480f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // The scale is an integer inSampleSize taken from the longer side. For example, 3000x2000
        // gives 3000/480 = 6.25, so be = 6. A square image is scaled by its width.
        if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // Keeps be at least 1, so an image at or below 480x800 keeps its full resolution.
        if (be <= 0) {
            be = 1;
        }
        // BitmapFactory uses power-of-two sample sizes, so a requested 6 decodes at one quarter of
        // each side, for example 3000x2000 gives 750x500.
        newOpts.inSampleSize = be;//设置缩放比例
        newOpts.inJustDecodeBounds = false;//开始读入图片，保存为bitmap进行压缩
        // The second decode loads the pixels at the reduced size. compressImage then re-encodes
        // them as JPEG.
        Bitmap bitmap = BitmapFactory.decodeFile(file, newOpts);
        return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
    }

    //压缩图片
    private ByteArrayInputStream compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
        //这里先以质量60压缩，把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        int options = 100;
        //循环判断如果压缩后图片是否大于1000kb,大于继续压缩
        while (baos.toByteArray().length / 10240 > 100) {
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;//每次都减少10
        }
        //把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        if (image != null) {
            image.recycle();
            System.gc();
        }
        return isBm;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the values gathered by initConfirm to "INFO_EDIT" only if the last edit response
        // had code "1". information is never null here because initInformation ran in onCreate.
        if (information.getCode() != null && information.getCode().equals("1")) {
            SharedPreferences preferences = getSharedPreferences("INFO_EDIT", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("name", name);
            editor.putString("gender", gender);
            editor.putString("age", age);
            editor.putString("tel", phoneNumber);
            editor.commit();
        }
    }
}
