/*
 * Runs the local-guide application form and its edit mode: it collects personal details, lets the
 * user pick or shoot and crop a head picture and an ID-card photo, uploads them, then submits the
 * whole profile as one GET request. Pressing submit makes initData validate the fields and build
 * mParams. getToken then fetches an upload token and key on a worker thread, upLoadPic sends each
 * new photo and stores its remote URL, and applyGuide posts the form. Every network result is
 * posted to MyHandler, which calls postUI on the main thread, and each step there starts the next
 * one. When the "type" extra is "modify", getGuideDetail first fills the form through setViews,
 * and choices made on other screens come back as broadcasts to the registered receiver.
 */
package com.mimenix.login_regist;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.fragment.mine.Applaying_Activity;
import com.mimenix.fragment.mine.SelectAllCountry_Activity;
import com.mimenix.fragment.mine.SelectHomeTown_Activity;
import com.mimenix.fragment.mine.SetJob_Activity;
import com.mimenix.fragment.mine.SetLanguage_Activity;
import com.mimenix.info.GuideDetail_Info;
import com.mimenix.my_pictools.AlxBitmapUtils;
import com.mimenix.my_pictools.AlxImageLoader;
import com.mimenix.my_pictools.Bimp;
import com.mimenix.my_pictools.SelectPhotoActivity;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UriHelpForAndroid_N;
import com.mimenix.tools.views.BaseActivity;
import com.mimenix.tools.UrlTools;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view wired in initViews, and onClick tells them apart by
 * view id.
 */
public class ApplyGuide_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Preview images for the two photos; tapping either one opens the shared camera or gallery
     * popup after the permission check.
     */
    private ImageView ivHeadpic, ivIDcard;
    private EditText etTrueName, etNickName, etQQ, etWechat, etEmail ,etStaylong;
    private TextView tvGendar, tvBirthday, tvJob, tvLiveCity, tvLanguage, tvHomeTown;
    /**
     * Root view inflated in onCreate, kept so that both popups can be anchored to the bottom of
     * the screen with showAtLocation.
     */
    private View parentView;
    /**
     * Camera, gallery and cancel chooser, built once in initPop and reused for both photos; isIcon
     * records which photo it is serving.
     */
    private PopupWindow pop ;
    private AlxImageLoader imageLoader;
    /**
     * Passed to takePhoto and matched again in onActivityResult to recognise the camera result.
     */
    private static final int CAMERA_REQUEST_CODE = 4;
    /**
     * headPicUri and IDcardUri hold remote URLs, either loaded by setViews or set after an upload,
     * and are sent as avatar and idPhoto. headpicPath and IDcardPath hold local files picked in
     * this session, and an empty value means no new photo. mParams is the query string built by
     * initData. The city and country codes come from setViews or the live-city broadcast.
     */
    private String headPicUri = "", IDcardUri = "", headpicPath = "", IDcardPath = "",
            mParams = "" ,cityCode ="", cityName="", countryCode ="";
    private BroadcastReceiver receiver =null;
    /**
     * True while the head picture is being chosen, false for the ID card. It is set before the
     * popup opens and read by onActivityResult and startPhotoZoom to route the result and pick the
     * crop shape.
     */
    private boolean isIcon = true;
    /**
     * Progress dialog created lazily by onCreateDialog for showDialog(1). It is set back to null
     * after a failure so that the next submit builds a fresh one.
     */
    private ProgressDialog dialog = null;
    private SharedPreferences shared = null;
    private LinearLayout ll_popup ,ll_popup2;
    /**
     * Filled on the OkHttp callback thread in getGuideDetail and read on the main thread by
     * setViews and DownloadImageTask only after NET_OK2 arrives.
     */
    private GuideDetail_Info mInfo = null;
    /**
     * _type comes from the "type" intent extra, and the value "modify" switches on prefilling and
     * makes the photos optional. nickName is kept from initData so that the success handler can
     * store it.
     */
    private String _type ="normal", nickName ="";
    /**
     * Pixel width of the display, used to size the ID-card preview as the full width minus 30dp of
     * side margins.
     */
    private int screenWidth = 0;
    private final MyHandler handler = new MyHandler(this);
    /**
     * Request code for the in-app multi-photo picker; the picked paths come back through the
     * static AlxBitmapUtils.selectPics list, not through the result intent.
     */
    private static final int PICK_PHOTO_REQUEST_CODE = 48;
    /**
     * Target file for the camera shot. It is set when the camera button is pressed and read back
     * when the camera result arrives.
     */
    private String filePath="";
    /**
     * Gender chooser, built again on each selectGendar call.
     */
    private PopupWindow popupWindow;

    /**
     * Holds the activity only through a WeakReference, so that queued network results do not keep
     * a finished activity in memory; onDestroy also clears its queue.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ApplyGuide_Activity> mActivity;

        MyHandler(ApplyGuide_Activity activity) {
            mActivity = new WeakReference<ApplyGuide_Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are dropped.
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before the receiver and the popup are set up, because both write into
        // fields that initViews fills.
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        parentView = getLayoutInflater().inflate(R.layout.act_applyguide, null);
        setContentView(parentView);
        imageLoader = new AlxImageLoader(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取尺寸
        screenWidth = dm.widthPixels;//获取宽度

        // The same preference file is cleared by changeAccount and updated by postUI after a
        // successful submit.
        shared = getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);

        initViews();
        initReceiver();
        initPop();

        // Callers must supply the "type" extra, because an absent extra yields null and the equals
        // call would throw.
        _type =getIntent().getStringExtra("type");
        if (_type.equals("modify")) getGuideDetail();
    }

    /**
     * Runs on the main thread from postUI once mInfo is loaded. Besides the visible fields it
     * restores the hidden city codes and both photo URLs, so that a modify submit without new
     * photos or a new city resends the stored values.
     */
    private void setViews(){
        etTrueName.setText(mInfo.getRealname());
        etNickName.setText(mInfo.getNickname());
        // A QQ value of 0 is treated as unset and shown as a single space. That text is not empty,
        // so the length check in initData lets it through.
        etQQ.setText(mInfo.getQq()==0? " " :(mInfo.getQq() + ""));
        etWechat.setText(mInfo.getWeixin());
        etEmail.setText(mInfo.getEmail());
        etStaylong.setText(mInfo.getRemainTime());
        // Sex code 1 shows 男 and any other value shows 女. initData maps this text back with the
        // same rule.
        tvGendar.setText((mInfo.getSex()==1) ? "男" : "女");

        long bir = mInfo.getBirthday();
        // A birthday of zero or less leaves the field empty so the user must pick one. Otherwise
        // it is shown as yyyy.MM.dd, for example 1990.03.07, the same pattern that setBirthday
        // writes and initData parses.
        if (bir > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            Date dt = new Date(bir);
            String _time = sdf.format(dt);
            tvBirthday.setText(_time);
        }

        tvJob.setText(mInfo.getProfName());
        cityCode = mInfo.getCityCode();
        cityName = mInfo.getCityName();
        tvLiveCity.setText(mInfo.getCityName());
        tvLanguage.setText(mInfo.getLanguage());
        tvHomeTown.setText(mInfo.getHometown());
        countryCode = mInfo.getCountryCode();

        // Kept even when no new head picture is chosen, so that applyGuide can resend the existing
        // avatar URL.
        headPicUri = mInfo.getAvatar();
        if (mInfo.getAvatar()!=null && mInfo.getAvatar().length()>0) {
            Picasso.with(this).load(mInfo.getAvatar()).
                    placeholder(R.drawable.placeholder_300).
                    into(ivHeadpic);
        }
        IDcardUri = mInfo.getIdPhoto();
        // The ID-card photo is shown in two stages: DownloadImageTask first reads the pixel size
        // of the width-500 variant, then its onPostExecute sizes the view and loads the image.
        if (mInfo.getIdPhoto()!=null && mInfo.getIdPhoto().length()>0)
            new DownloadImageTask().execute(mInfo.getIdPhoto()+ MyTools.qiniu2_w_500());
    }

    /**
     * Fetches the existing guide profile asynchronously. The OkHttp callbacks run off the main
     * thread, so they only parse the reply and post NET_OK2 on success or NET_FALSE2 with a
     * message to the handler.
     */
    private void getGuideDetail() {
        String baseUrl = UrlTools.get_guide_detail;
        String url = baseUrl + MyTools.guideIdAndToken2(ApplyGuide_Activity.this);
        Log.w("hurry", "提现url:" + baseUrl);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient()
                .newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                // A failure without a message posts nothing, so the user sees no toast in that
                // case.
                if (e.getMessage() != null) {
                    Message msg = new Message();
                    msg.what = MyConstant.NET_FALSE2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // Any code other than 200 turns the server's "message" text into the error
                    // shown by postUI.
                    if (object.getInt("code") == 200) {
                        JSONObject objResult = object.getJSONObject("result");
                        // mInfo is assigned before the message is posted, so postUI finds it
                        // filled when NET_OK2 is handled.
                        mInfo = new Gson().fromJson(objResult.toString(), GuideDetail_Info.class);
                        handler.sendEmptyMessage(MyConstant.NET_OK2);
                    } else {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE2;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.what = MyConstant.NET_FALSE2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    private void initReceiver() {
        // Other screens return their choices as broadcasts carrying the four actions registered
        // below, and each case copies the values into the matching field.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "apply_guide_job_action":
                        String jobs = intent.getStringExtra("jobs");
                        tvJob.setText(jobs);
                        break;
                    case "apply_guide_language_action":
                        String language = intent.getStringExtra("language");
                        tvLanguage.setText(language);
                        break;
                    case "apply_guide_hometown_action":
                        String hometown = intent.getStringExtra("hometown");
                        tvHomeTown.setText(hometown);
                        break;
                    case "apply_guide_livecity_action":
                        // The live-city broadcast also carries the city and country codes, which
                        // initData puts into mParams and postUI saves after a successful submit.
                        cityName = intent.getStringExtra("city");
                        cityCode = intent.getStringExtra("code");
                        countryCode = intent.getStringExtra("countryCode");
                        tvLiveCity.setText(cityName);
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("apply_guide_job_action");
        filter.addAction("apply_guide_language_action");
        filter.addAction("apply_guide_hometown_action");
        filter.addAction("apply_guide_livecity_action");
        // Registered for the lifetime of the activity and unregistered in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_applyguide:
                finish();
                break;
            case R.id.tvTitle_applyGuide_changeAccount://切换账号
                changeAccount();
                break;
            case R.id.tv_applyguide_gendar:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard so that it does not cover the gender popup that slides
                // in from the bottom.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                selectGendar(this);
                break;
            case R.id.tv_applyguide_birthday:
                setBirthday();
                break;
            case R.id.tv_applyguide_job:
                Intent intentJob = new Intent(this, SetJob_Activity.class);
                intentJob.putExtra("jobs", tvJob.getText().toString());
                startActivity(intentJob);
                break;
            case R.id.tv_applyguide_liveCity:
                Intent intentLiveCity = new Intent(this, SelectAllCountry_Activity.class);
                startActivity(intentLiveCity);
                break;
            case R.id.tv_applyguide_language:
                Intent intentLanguage = new Intent(this, SetLanguage_Activity.class);
                intentLanguage.putExtra("languages", tvLanguage.getText().toString());
                startActivity(intentLanguage);
                break;
            case R.id.tv_applyguide_hometown:
                Intent intentHometown = new Intent(this, SelectHomeTown_Activity.class);
                startActivity(intentHometown);
                break;
            case R.id.iv_applyguide_headpic:
                isIcon = true;
                // setPermissions returns true only when both camera and storage access are
                // granted. Otherwise it requests one permission, and onRequestPermissionsResult
                // opens the popup once that request is granted.
                if (setPermissions()) {
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(ApplyGuide_Activity.this, R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.iv_applyguide_IDcard:
                isIcon = false;
                if (setPermissions()) {
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(ApplyGuide_Activity.this, R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.btnSubmit_applyguide:
                // The upload route depends on which photos are new. With none, the form is posted
                // directly. With only the ID card, a card token is fetched. With a new head
                // picture, a head token is fetched first, and upLoadPic then chains to the card
                // when IDcardPath is not empty. New applications always start with the head
                // picture, because initData requires both photos.
                if (initData()) {
                    // Shows the progress dialog created by onCreateDialog; postUI dismisses it on
                    // success or failure.
                    showDialog(1);
                    if (_type.equals("modify")) {
                        Log.w("hurry", "modify:" +headpicPath+ "  /  "+IDcardPath);
                        if (headpicPath.length() ==0 && IDcardPath.length()==0){
                            applyGuide();
                        } else if (headpicPath.length()==0 && IDcardPath.length()>0){
                            getToken(1, 1, "card");
                        } else if (headpicPath.length()>0 && IDcardPath.length()==0){
                            getToken(1, 1, "icon");
                        } else {
                            getToken(1, 1, "icon");
                        }
                    } else {
                        Log.w("hurry", "no_modify");
                        getToken(1, 1, "icon");
                    }
                }
                break;
        }
    }

    /**
     * Signs the user out completely: it logs out of the NIMClient auth service, unbinds the push
     * alias equal to the guide id, clears the shared preferences and three local tables, then
     * opens the login screen with type "signout" and finishes.
     */
    private void changeAccount(){
        NIMClient.getService(AuthService.class).logout();
        Boolean isOk = PushManager.getInstance().unBindAlias(getApplicationContext(), MyTools.getGuideId(this) + "", true);
        Log.w("hurry", "注销登录并解绑个推：别名：" + MyTools.getGuideId(this) + " 是否成功；" + isOk);
        getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE).edit().clear().apply();
        SQLiteDatabase db = MyApplication.getSqlite();
        db.delete("iqdod_store_info", null, null);
        db.delete("iqdod_store_service", null, null);
        db.delete("iqdod_store_tag", null, null);

        Intent intent = new Intent(ApplyGuide_Activity.this, LoginMain_Activity.class);
        intent.putExtra("type", "signout");
        startActivity(intent);
        finish();
    }

    /**
     * Checks the fields in screen order and stops at the first empty one with a toast, also
     * turning the hint red for text inputs, and returns false. When every check passes it stores
     * the query string in mParams and returns true.
     */
    private boolean initData() {
        String trueName = etTrueName.getText().toString();
        if (trueName.length() == 0) {
            etTrueName.setHintTextColor(getResources().getColor(R.color.red2));
            MyTools.doToastShort(this, "请输入真实姓名");
            return false;
        }
        nickName = etNickName.getText().toString();
        if (nickName.length() == 0) {
            etNickName.setHintTextColor(getResources().getColor(R.color.red2));
            MyTools.doToastShort(this, "请输入昵称");
            return false;
        }
        String qq = etQQ.getText().toString();
        if (qq.length() == 0) {
            etQQ.setHintTextColor(getResources().getColor(R.color.red2));
            MyTools.doToastShort(this, "请输入QQ");
            return false;
        }
        String wechat = etWechat.getText().toString();
        if (wechat.length() == 0) {
            etWechat.setHintTextColor(getResources().getColor(R.color.red2));
            MyTools.doToastShort(this, "请输入微信");
            return false;
        }
        String email = etEmail.getText().toString();
        if (email.length() == 0) {
            etEmail.setHintTextColor(getResources().getColor(R.color.red2));
            MyTools.doToastShort(this, "请输入邮箱");
            return false;
        }
        String staylong = etStaylong.getText().toString();
        if (staylong.length() ==0){
            etStaylong.setHintTextColor(getResources().getColor(R.color.red2));
            MyTools.doToastShort(this, "请输入停留时间");
            return false;
        }

        String gendar = tvGendar.getText().toString();
        if (gendar.length() == 0) {
            MyTools.doToastShort(this, "请选择性别");
            return false;
        }
        // Gender text 男 becomes sex=1 and anything else becomes 0.
        int sex = gendar.equals("男")? 1 :0;
        String birthday = tvBirthday.getText().toString();
        if (birthday.length() == 0) {
            MyTools.doToastShort(this, "请选择生日");
            return false;
        }
        // The text comes from setBirthday or setViews, so it normally parses. If parsing fails,
        // bDay stays 0 and the request carries birthday=0.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy.MM.dd");
        Date birthDate = null;
        long bDay = 0;
        try {
            birthDate = sdf.parse(birthday);
            bDay = birthDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String job = tvJob.getText().toString();
        if (job.length() == 0) {
            MyTools.doToastShort(this, "请选择职业");
            return false;
        }
        String liveCity = tvLiveCity.getText().toString();
        if (liveCity.length() ==0){
            MyTools.doToastShort(this, "请选择居住城市");
            return false;
        }
        String language = tvLanguage.getText().toString();
        if (language.length() == 0) {
            MyTools.doToastShort(this, "请选择您精通的语言");
            return false;
        }
        String hometown = tvHomeTown.getText().toString();
        if (hometown.length() == 0) {
            MyTools.doToastShort(this, "请选择您的家乡");
            return false;
        }

        // Both photos are required only for a new application; in modify mode the stored URLs are
        // resent.
        if (!_type.equals("modify") && headpicPath.length() ==0) {
            MyTools.doToastShort(this, "请上传头像");
            return false;
        }
        if (!_type.equals("modify") && IDcardPath.length() == 0) {
            MyTools.doToastShort(this, "请上传身份证");
            return false;
        }

        // Produces a string such as "?birthday=...&cityCode=...&weixin=...". applyGuide appends
        // avatar, idPhoto and the id-and-token part to it.
        mParams ="?birthday="+bDay+"&cityCode="+cityCode+"&countryCode="+countryCode+"&cityName="+liveCity
                +"&email="+email+"&hometown="+hometown+"&language="+language+"&nickname="+nickName
                +"&profName="+job+"&qq="+qq+"&realname="+trueName+"&remainTime="+staylong+"&sex="+sex
                +"&weixin="+wechat;

        return true;
    }

    /**
     * Submits the form as a GET request built from mParams and the current photo URLs. It posts
     * NET_OK on code 200 and otherwise NET_FALSE with the server message, the IO error or the JSON
     * error as text.
     */
    private void applyGuide() {
        String urlWithoutToken = UrlTools.apply_guide
                + mParams + "&avatar=" + headPicUri + "&idPhoto=" + IDcardUri;
        String url = urlWithoutToken + MyTools.guideIdAndToken(ApplyGuide_Activity.this);
        Log.w("hurry", "导游认证url:" + urlWithoutToken);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient()
                .newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                if (e.getMessage() != null) {
                    Message msg = new Message();
                    msg.what = MyConstant.NET_FALSE;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("code") == 200) {
                        handler.sendEmptyMessage(MyConstant.NET_OK);
                    } else {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.what = MyConstant.NET_FALSE;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a fresh path in the public Pictures directory named after the current time in
     * milliseconds, for example .../Pictures/1500000000000.jpg, so each shot gets its own file.
     */
    private String getPicPath() {
        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName = "" + System.currentTimeMillis();
        String picPath = picDir.getPath() + File.separator + fileName + ".jpg";
        return picPath;
    }

    /**
     * Builds the photo-source popup once. A tap on its background or on any of its three buttons
     * dismisses it and clears the slide-in animation started in onClick.
     */
    public void initPop(){
        pop = new PopupWindow(ApplyGuide_Activity.this);
        View view = getLayoutInflater().inflate(R.layout.plugin_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that touches outside the popup can dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button btnCamera = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button btnPhoto = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button btnCancel = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btnCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // filePath must be set before the camera starts, because the CAMERA_REQUEST_CODE
                // branch reads the photo back from this path.
                filePath = getPicPath();
                UriHelpForAndroid_N<ApplyGuide_Activity> helpForAndroid_n = new UriHelpForAndroid_N<>(ApplyGuide_Activity.this);
                helpForAndroid_n.takePhoto(new File(filePath), CAMERA_REQUEST_CODE);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        btnPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The static selection list is cleared first, so that the result handler reads
                // only what was picked in this visit.
                AlxBitmapUtils.selectPics.clear();
                Intent intent = new Intent(ApplyGuide_Activity.this, SelectPhotoActivity.class);
                intent.putExtra("num", 1);
                startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);
                ApplyGuide_Activity.this.overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * Upload token and object key from the last getToken call. They are written on its worker
     * thread and read by upLoadPic after TOKEN_OK, and as static fields they are shared by every
     * instance of this activity.
     */
    private static String mToken ="";
    private static String mKey ="";

    /**
     * Runs a synchronous request on a new thread for an upload token. On code 200 it stores the
     * token and key, then posts TOKEN_OK with the photo tag ("icon" or "card") so that postUI
     * uploads the matching file. Any other code or any exception posts NET_FALSE without text,
     * which shows the generic failure toast.
     */
    private void getToken(final int count, final int type , final String photo){
        new Thread(new Runnable() {
            @Override
            public void run() {

                String _url = UrlTools.upload_token + "?count="+count+ "&plat=2&type="+type + MyTools.userIdAndToken(ApplyGuide_Activity.this);
                Request request = new Request.Builder().url(_url).build();
                try {
                    Response response = ((MyApplication) getApplication()).getClient()
                            .newCall(request).execute();
                    String result = response.body().string();
                    Log.w("hurry", "获取上传凭证 返回：" + response.code());
                    JSONObject _json = new JSONObject(result);
                    if (_json.getInt("code") == 200) {
                        JSONObject object = _json.getJSONObject("result");
                        mToken = object.getString("token");
                        JSONArray array =object.getJSONArray("keys");
                        // Each pass overwrites mKey, so it ends as the last key in the array;
                        // every call here asks for count 1.
                        for (int i=0; i<array.length(); i++){
                            mKey =array.getString(i);
                        }

                        //发送token
                        Message msg =new Message();
                        msg.what =MyConstant.TOKEN_OK;
                        msg.obj =photo;
                        handler.sendMessage(msg);

                    } else {
                        Log.w("hurry", "上传凭证获取失败");
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Uploads the head picture when type is 1 and the ID card otherwise. The object key is mKey
     * plus the local file's suffix, so key "abc" and path ".../123.png" give "abc.png". Both
     * photos are uploaded one after the other, each with its own token.
     */
    private void upLoadPic(final int type ){//type： 1为头像   2为身份证
        Log.w("hurry", "上传照片");
        UploadManager uploadManager = new UploadManager();
        String path =(type ==1) ? headpicPath : IDcardPath;
        File file = new File(path);
        // The path must contain a dot, or lastIndexOf returns -1 and substring throws. Paths made
        // by this class end in .jpg or .png.
        String suffix =path.substring(path.lastIndexOf("."));
        Log.w("hurry", "文件后缀名：" + suffix);
        uploadManager.put(file, mKey+suffix, mToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                Log.w("hurry", "图片地址: " + UrlTools.qiniu_host + key);
                // A failed upload posts NET_FALSE without text, which closes the dialog and shows
                // the generic failure toast.
                if (!info.isOK()) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    return;
                }
                if (type ==1) {
                    headPicUri =UrlTools.qiniu_host + key ;
                    // After the head picture, a second token is fetched for the card when one is
                    // waiting. Otherwise UPLOAD_PIC_OK leads postUI to applyGuide.
                    if (IDcardPath.length() ==0) {
                        handler.sendEmptyMessage(MyConstant.UPLOAD_PIC_OK);
                    }else {
                        getToken(1, 1, "card");
                    }
                }else {
                    IDcardUri =UrlTools.qiniu_host + key;
                    handler.sendEmptyMessage(MyConstant.UPLOAD_PIC_OK);
                }
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code alone, and isIcon decides which photo each result
        // belongs to.
        switch (requestCode) {
            // With a returned URI, the head picture goes on to cropping. For the ID card, the
            // preview is loaded from filePath and the URI's path is stored as the file to upload.
            case 2:
                Log.w("hurry", "2");
                if (data != null) {
                    Uri uri = data.getData();
                    Log.w("hurry", "路径：" + uri.getPath());
                    if (isIcon) startPhotoZoom(uri);
                    else {
                        imageLoader.setAsyncBitmapFromSD(filePath, ivIDcard, screenWidth - MyTools.dip2px(30, ApplyGuide_Activity.this), true, true, false);
                        IDcardPath = uri.getPath();
                    }
                }
                break;
            // Crop result from startPhotoZoom. Because "return-data" was true, the cropped bitmap
            // arrives in the "data" extra and is saved to a file so that upLoadPic has a path.
            case 3:
                Log.w("hurry", "3");
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        if (isIcon) {
                            ivHeadpic.setImageBitmap(photo);
                            headpicPath = saveBitmapFile(photo);
                        }else {
                            ivIDcard.setImageBitmap(photo);
                            IDcardPath = saveBitmapFile(photo);
                        }
                    }
                }
                break;
            case CAMERA_REQUEST_CODE://相机
                Log.w("hurry", "CAMERA_REQUEST_CODE");
                // Reading the shot back needs mounted external storage, since filePath is in the
                // public Pictures directory; otherwise a toast reports that there is no storage
                // card.
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    Bitmap bmCamara = null;
                    try {
                        bmCamara = Bimp.revitionImageSize(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If the bitmap could not be loaded, the result is ignored and neither preview
                    // nor path changes.
                    if (bmCamara != null) {
                        if (isIcon) {
                            File tempFile = new File(filePath);
                            Uri contentUri ;
                            if (Build.VERSION.SDK_INT >= 24) {
                                contentUri = FileProvider.getUriForFile(this, "com.mimenix.fileprovider", tempFile);
                            } else {
                                contentUri = Uri.fromFile(tempFile);
                            }

                            startPhotoZoom(contentUri);
                        } else {
                            imageLoader.setAsyncBitmapFromSD(filePath, ivIDcard, screenWidth - MyTools.dip2px(30, ApplyGuide_Activity.this), true, true, false);
                            // The ID card skips cropping. The preview loads from the camera file,
                            // and the decoded bitmap is saved again to a new file whose path
                            // becomes the upload source.
                            IDcardPath = saveBitmapFile(bmCamara);
                        }
                    }
                } else {
                    Toast.makeText(ApplyGuide_Activity.this.getApplicationContext(),
                            "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
                break;

            case PICK_PHOTO_REQUEST_CODE:
                // Only the first selected picture is used.
                if (AlxBitmapUtils.selectPics.size() != 0) {
                    String path = AlxBitmapUtils.selectPics.get(0).imagePath;
                    if (isIcon) {
                        File file = new File(path);
                        Uri contentUri ;
                        if (Build.VERSION.SDK_INT >= 24) {
                            contentUri = FileProvider.getUriForFile(this, "com.mimenix.fileprovider", file);
                        } else {
                            contentUri = Uri.fromFile(file);
                        }
                        startPhotoZoom(contentUri);
                    }else {
                        imageLoader.setAsyncBitmapFromSD(path, ivIDcard, screenWidth - MyTools.dip2px(30, ApplyGuide_Activity.this), true, true, false);
                        IDcardPath = path;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the bitmap at quality 100 to Pictures/<millis>.png and returns that path even when
     * writing fails. The .png name gives upLoadPic its key suffix.
     */
    public String saveBitmapFile(Bitmap bitmap) {
        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName=""+System.currentTimeMillis();
        String path = picDir.getPath() + File.separator + fileName + ".png";
        File file = new File(path);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Opens the system crop activity for the given URI and does nothing when the URI is null. The
     * cropped image comes back under request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        if (uri !=null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            // Lets the crop activity read the content URI produced by FileProvider.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
            intent.putExtra("crop", "true");

            // Head pictures are cropped square to 340x340. ID cards are cropped at 16:9 to
            // 480x270, which keeps the same ratio because 480 / 16 * 9 = 270.
            if (isIcon) {    //比例：1:1  方形
                Log.w("hurry", "头像");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 340);
                intent.putExtra("outputY", 340);
            } else {     //横版：16:9
                Log.w("hurry", "身份证");
                intent.putExtra("aspectX", 16);
                intent.putExtra("aspectY", 9);
                intent.putExtra("outputX", 480);
                intent.putExtra("outputY", 270);
            }

            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Opens a date picker that starts at the date already entered, or at today when the field is
     * empty, and does not allow future dates. The chosen date is written back zero-padded as
     * yyyy.MM.dd.
     */
    private void setBirthday() {
        String _time = tvBirthday.getText().toString();
        Calendar calendar = Calendar.getInstance();
        int _year = calendar.get(Calendar.YEAR);
        int _month = calendar.get(Calendar.MONTH);
        int _day = calendar.get(Calendar.DAY_OF_MONTH);
        if (_time.length() > 0) {
            // Reads the fixed positions of yyyy.MM.dd: "1990.03.07" gives day 7, month index 2
            // (the picker counts months from 0) and year 1990.
            _day = Integer.valueOf(_time.substring(8, 10));
            _month = Integer.valueOf(_time.substring(5, 7)) - 1;
            _year = Integer.valueOf(_time.substring(0, 4));
        }
        DatePickerDialog dpd = new DatePickerDialog(ApplyGuide_Activity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                int month = (monthOfYear + 1);
                // Pads single digits, so month index 2 becomes month 3 and is shown as "03".
                String monthText = ("" + month).length() == 1 ? ("0" + month) : ("" + month);
                String dayText = ("" + dayOfMonth).length() == 1 ? ("0" + dayOfMonth) : ("" + dayOfMonth);
                tvBirthday.setText(year + "." + monthText + "." + dayText);
            }
        }, _year, _month, _day);
        // getDatePicker exists only from API 11.
        if (Build.VERSION.SDK_INT >= 11) {
            DatePicker dp = dpd.getDatePicker();
            dp.setMaxDate(new Date().getTime());
        }
        dpd.show();
    }

    /**
     * Binds the form views and routes all their clicks to onClick; the change-account entry in the
     * title bar is made visible here.
     */
    private void initViews() {
        ivHeadpic = (ImageView) findViewById(R.id.iv_applyguide_headpic);
        ivIDcard = (ImageView) findViewById(R.id.iv_applyguide_IDcard);
        etTrueName = (EditText) findViewById(R.id.et_applyguide_name);
        etNickName = (EditText) findViewById(R.id.et_applyguide_nickname);
        etQQ = (EditText) findViewById(R.id.et_applyguide_qq);
        etWechat = (EditText) findViewById(R.id.et_applyguide_wechat);
        etEmail = (EditText) findViewById(R.id.et_applyguide_email);
        tvGendar = (TextView) findViewById(R.id.tv_applyguide_gendar);
        tvBirthday = (TextView) findViewById(R.id.tv_applyguide_birthday);
        tvJob = (TextView) findViewById(R.id.tv_applyguide_job);
        tvLiveCity = (TextView) findViewById(R.id.tv_applyguide_liveCity);
        etStaylong = (EditText) findViewById(R.id.et_applyguide_stayHowLong);
        tvLanguage = (TextView) findViewById(R.id.tv_applyguide_language);
        tvHomeTown = (TextView) findViewById(R.id.tv_applyguide_hometown);

        tvGendar.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        tvJob.setOnClickListener(this);
        tvLiveCity.setOnClickListener(this);
        tvLanguage.setOnClickListener(this);
        tvHomeTown.setOnClickListener(this);
        ivHeadpic.setOnClickListener(this);
        ivIDcard.setOnClickListener(this);
        findViewById(R.id.ivBack_applyguide).setOnClickListener(this);
        findViewById(R.id.btnSubmit_applyguide).setOnClickListener(this);

        findViewById(R.id.tvTitle_applyGuide_changeAccount).setVisibility(View.VISIBLE);
        findViewById(R.id.tvTitle_applyGuide_changeAccount).setOnClickListener(this);
    }

    /**
     * Handles the request made by setPermissions with code 19. A result other than 0, which is
     * PERMISSION_GRANTED, shows the explanation dialog and stops. A granted result opens the photo
     * popup; setPermissions asks for one permission at a time, so this normally happens once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 19) {
            for (int grantResult : grantResults) {
                if (grantResult != 0) {
                    Log.w("hurry", "导游认证 权限设置失败");
                    showPop(this);
                    return;
                }
                Log.w("hurry", "导游认证  权限设置成功");
                ll_popup.startAnimation(AnimationUtils.loadAnimation(ApplyGuide_Activity.this, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Checks camera access first, then storage, and asks only for the first one missing, so each
     * call requests at most one permission. It returns true only when both are already granted.
     */
    private boolean setPermissions() {
        boolean result = false;
        int cameraPermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int readStoragePermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            //未设置权限
            Log.w("hurry", "未设置相机权限");
            ActivityCompat.requestPermissions(this, new String[] {
                    MyConstant.permissions[2]
            }, 19);

        } else if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            //未设置权限
            Log.w("hurry", "未设置文件读取权限");
            ActivityCompat.requestPermissions(this, new String[] {
                    MyConstant.permissions[0]
            }, 19);

        } else {
            //已设置权限
            result = true;
        }
        return result;
    }

    /**
     * Shows a dialog that cannot be cancelled, saying the photos cannot be uploaded without the
     * permissions, with only a confirm button. The width is set to 280dp after show, once the
     * dialog window exists.
     */
    private void showPop(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View _view = LayoutInflater.from(context).inflate(R.layout.dialog_service_complete, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        _dialog.setCancelable(false);
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, context);
        _dialog.getWindow().setAttributes(params);

        TextView tvTip = (TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail);
        tvTip.setText("未允许必要权限，暂时无法上传照片！请至[权限管理]设置权限");
        TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
        tvCancel.setVisibility(View.GONE);
        TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dialog.dismiss();
            }
        });
    }

    /**
     * Reads the pixel size of the stored ID-card image off the main thread and then fits the
     * preview to that aspect ratio.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, int[]> {

        protected int[] doInBackground(String... urls) {
            return loadImageFromNetwork(urls[0]);
        }

        protected void onPostExecute(int[] result) {
            // A null result means the size could not be read, and the preview keeps its current
            // layout.
            if (result == null) {
                return;
            }
            int imageWidth =screenWidth - MyTools.dip2px(30, ApplyGuide_Activity.this);
            // The height follows the image's ratio: with 990 px of usable width and a 500x300
            // image, the ratio is 0.6 and the height is 594 px.
            double ratio = result[1]*1.0 /result[0];
            int imageHeight = (int) (imageWidth * ratio);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth ,imageHeight);
            params.setMargins(MyTools.dip2px(15, ApplyGuide_Activity.this), 0, MyTools.dip2px(15, ApplyGuide_Activity.this), MyTools.dip2px(15, ApplyGuide_Activity.this));
            ivIDcard.setLayoutParams(params);
            // Loads the image into the resized view, using the reported pixel size as a limit that
            // Picasso only scales down to, never up.
            Picasso.with(ApplyGuide_Activity.this).
                    load(mInfo.getIdPhoto() + MyTools.qiniu3_w_500()).
                    resize(result[0],result[1]).
                    onlyScaleDown().
                    into(ivIDcard);
        }
    }

    /**
     * Decodes only the image header, since inJustDecodeBounds reads the size without the pixels.
     * It returns {width, height}, or null when any step throws.
     */
    private int[] loadImageFromNetwork(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
            InputStream in = con.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//只读取尺寸，不加载像素
            BitmapFactory.decodeStream(in, null, options);//解析原图尺寸
            int height = options.outHeight;
            int width = options.outWidth;
            Log.w("hurry", "证件宽高：高度是"+height+"宽度是"+width);
            return new int[] {width,height};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a new bottom popup on each call from a shared dialog layout, retitled for gender.
     * Choosing an option writes 男 or 女 into tvGendar, which initData later turns into the sex
     * code.
     */
    public void selectGendar(Context context) {

        popupWindow = new PopupWindow(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_kefu, null);
        ll_popup2 = (LinearLayout) view.findViewById(R.id.linDialog_contact_kefu);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        TextView tvTitle = (TextView) view.findViewById(R.id.btnDialog_contact_kefu_title);
        TextView tvMale = (TextView) view
                .findViewById(R.id.btnDialog_contact_kefu_out);
        TextView tvFemale = (TextView) view
                .findViewById(R.id.btnDialog_contact_kefu_in);
        tvTitle.setText("性别");
        tvMale.setText("男");
        tvFemale.setText("女");
        Button btnCancel = (Button) view
                .findViewById(R.id.btnDialog_contact_kefu_cancle);
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                ll_popup2.clearAnimation();
            }
        });
        tvMale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tvGendar.setText("男");
                popupWindow.dismiss();
                ll_popup2.clearAnimation();
            }
        });

        tvFemale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tvGendar.setText("女");
                popupWindow.dismiss();
                ll_popup2.clearAnimation();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                ll_popup2.clearAnimation();
            }
        });
        ll_popup2.startAnimation(AnimationUtils.loadAnimation(ApplyGuide_Activity.this, R.anim.activity_translate_in));
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Runs on the main thread and moves the submit and load steps on according to what each worker
     * posted; what=1 only writes a log line.
     */
    private void postUI(Message msg) {
        switch (msg.what) {
            case 1:
                if (msg.arg1 ==1) Log.w("hurry", "弹出");
                else Log.w("hurry", "隐藏");
                break;
            // A successful submit closes the dialog, stores review state 2 and the submitted city,
            // avatar URL and nickname in the preferences, then opens the pending-review screen and
            // finishes.
            case MyConstant.NET_OK:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog =null;
                }
                MyTools.doToastShort(ApplyGuide_Activity.this, "提交当地人认证信息成功！");
                shared.edit().putInt("reviewState", 2).apply();
                shared.edit().putString("cityCode", cityCode).apply();
                shared.edit().putString("cityName", cityName).apply();
                shared.edit().putString("countryCode", countryCode).apply();
                shared.edit().putString("avatar", headPicUri).apply();
                shared.edit().putString("nickname", nickName).apply();
                startActivity(new Intent(this, Applaying_Activity.class));
                finish();
                break;
            case MyConstant.TOKEN_OK://获取到七牛平台上传图片的凭证
                // The tag given to getToken picks the photo: "icon" uploads the head picture and
                // anything else the ID card.
                if (msg.obj.toString().equals("icon")) upLoadPic(1);
                else upLoadPic(2);
                break;
            case MyConstant.NET_FALSE:
                if (dialog != null) {
                    dialog.dismiss();
                    removeDialog(1);//下次showDialog(1)重新创建，dialog字段不再为空
                    dialog =null;
                }
                // Requests that failed without text, such as token or upload errors, show the
                // generic failure toast.
                MyTools.doToastShort(ApplyGuide_Activity.this, msg.obj == null ? "提交失败" : msg.obj.toString());
                break;
            case MyConstant.UPLOAD_PIC_OK:
                applyGuide();
                break;
            case MyConstant.NET_OK2:
                setViews();
                break;
            case MyConstant.NET_FALSE2:
                MyTools.doToastShort(ApplyGuide_Activity.this, msg.obj == null ? "获取信息失败" : msg.obj.toString());
                break;
        }
    }

    /**
     * Hands back the cached dialog field, creating a non-cancellable "submitting" dialog when the
     * field is null; the activity caches what this returns for id 1.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage("正在提交");
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the whole app through MyApplication.AppExit instead of returning to an
        // earlier screen; returning false leaves other keys to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.getInstance().AppExit();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that late network results do not run postUI on a destroyed
        // activity; the receiver registered in initReceiver is released in the same pass.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
        // The static picker list is cleared so that its entries do not carry over to the next
        // screen that uses it.
        AlxBitmapUtils.selectPics.clear();
        setContentView(R.layout.view_null);//恢复一个空布局
    }
}
