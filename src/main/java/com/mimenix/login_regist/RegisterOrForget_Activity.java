/*
 * Runs one screen for three flows, picked by the "type" intent extra: registration, login-password
 * reset, and cash-account password reset ("cash_pwd"). A click copies the inputs into fields,
 * shows a progress dialog the user cannot cancel, and starts a worker thread. The thread builds a
 * GET URL, runs a blocking OkHttp call, parses the JSON reply and posts a Message to a static
 * handler. The handler hands it to postUI on the main thread, which shows a toast, starts a code
 * countdown, or saves the returned account, logs into the IM service and opens the next screen.
 * mType, mMobile, mPwd and districtId are written on the UI thread and read by the worker thread,
 * so they are set before newThread runs.
 */
package com.mimenix.login_regist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.mimenix.Agreements_Activity;
import com.mimenix.GuideMainActivity;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.fragment.mine.SelectCountry_Activity;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.dialog.MyProgressDailog;
import com.mimenix.tools.views.BaseActivity;
import com.mimenix.tools.UrlTools;
import com.mimenix.uikit.CustomAttachParser;
import com.mimenix.uikit.DemoCache;
import com.mimenix.uikit.SessionHelper;
import com.netease.nim.uikit.ImageLoaderKit;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In the network code, any "type" other than "register" or "cash_pwd" is treated as a
 * login-password reset. The layout only has special handling for "forget" and "cash_pwd".
 */
public class RegisterOrForget_Activity extends BaseActivity implements View.OnClickListener {
    private EditText etMobile,etCode,etPwd,etCashPwd,etInvitationCode;
    private TextView btnGetCode,tvCountry,tvCountryCode,tvCashCode;
    private Button btnRegister;
    /**
     * The country picker result replaces this value. It is sent as districtId when requesting a
     * code and as countryCode when registering.
     */
    private String districtId = "86";//国，区号
    /**
     * mType must be non-null, because it is compared with equals() in almost every method. mMobile
     * and mPwd start empty and are filled by onClick before a request thread starts.
     */
    private String mType,mMobile = "",mPwd = "";
    private MyProgressDailog dialog = null;
    private SharedPreferences shared = null;
    /**
     * Built with the activity itself, so worker threads can post to it from the first click on.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_register_forget);
        // postUI writes the logged-in account into this preference file after a successful
        // register or reset.
        shared = getSharedPreferences("shared_iqdod", MODE_PRIVATE);
        mType = getIntent().getStringExtra("type");
        dialog = new MyProgressDailog();
        // Not cancelable, so a request in flight cannot be hidden by the user. postUI dismisses it
        // for every message code.
        dialog.setCancelable(false);
        initViews();
    }

    private void initViews(){
        LinearLayout linPwd,linAgreement,linInput,linCountry,linMobile,linCashPwd;
        TextView tvTitle,tvPwd,tvDivTop,tvDivCountry,tvDivMobile,tvAgreement;
        ImageView ivBack;
        linPwd = (LinearLayout) findViewById(R.id.lin_register_pwd);
        linCashPwd = (LinearLayout) findViewById(R.id.lin_case_pwd);
        etCashPwd = (EditText) findViewById(R.id.etCash_pwd);
        tvAgreement = (TextView) findViewById(R.id.tv_register_agreement);
        linAgreement = (LinearLayout) findViewById(R.id.lin_register_agreement);
        linInput = (LinearLayout) findViewById(R.id.linRegister_invitationCode);
        etInvitationCode = (EditText) findViewById(R.id.etRegister_invitationCode);
        tvDivTop = (TextView) findViewById(R.id.tvDivide_invited);
        tvCashCode = (TextView) findViewById(R.id.tvCash_getcode);
        tvDivCountry = (TextView) findViewById(R.id.tvDivide_findPwd_country);
        tvDivMobile = (TextView) findViewById(R.id.tvDivide_findPwd_mobile);
        linCountry = (LinearLayout) findViewById(R.id.lin_register_country);
        linMobile = (LinearLayout) findViewById(R.id.lin_register_mobile);
        tvCountryCode = (TextView) findViewById(R.id.tvRegister_countryCode);
        ivBack = (ImageView) findViewById(R.id.ivRegister_back);
        tvTitle = (TextView) findViewById(R.id.tvRegister_title);
        tvCountry = (TextView) findViewById(R.id.tvRegister_country);
        tvPwd = (TextView) findViewById(R.id.tvRegister_pwd);
        etMobile = (EditText) findViewById(R.id.etRegister_mobile);
        etCode = (EditText) findViewById(R.id.etRegister_code);
        etPwd = (EditText) findViewById(R.id.etRegister_pwd);
        btnGetCode = (TextView) findViewById(R.id.btnRegister_getcode);
        btnRegister = (Button) findViewById(R.id.btnRegister_send);
        // Forget mode keeps the mobile, code and password rows but hides the agreement, the
        // invitation code and the top divider, and relabels the password as a new password.
        if (mType.equals("forget")){
            linAgreement.setVisibility(View.GONE);
            linInput.setVisibility(View.GONE);
            tvDivTop.setVisibility(View.GONE);
            tvTitle.setText(getResources().getString(R.string.pwd_forget));
            tvPwd.setText(getResources().getString(R.string.pwd_new));
            etPwd.setHint(getResources().getString(R.string.pwd_new_input));
            btnRegister.setText(getResources().getString(R.string.sure_forget));
        } else if (mType.equals("cash_pwd")){
            // Cash mode hides everything tied to the mobile number and shows a separate code
            // button and cash-password field, because this request identifies the user through the
            // stored id and token.
            linPwd.setVisibility(View.GONE);
            linAgreement.setVisibility(View.GONE);
            linInput.setVisibility(View.GONE);
            linMobile.setVisibility(View.GONE);
            linCountry.setVisibility(View.GONE);
            tvDivMobile.setVisibility(View.GONE);
            tvDivCountry.setVisibility(View.GONE);
            tvDivTop.setVisibility(View.GONE);
            tvCashCode.setVisibility(View.VISIBLE);
            linCashPwd.setVisibility(View.VISIBLE);
            tvTitle.setText("重置现金账户密码");
            btnRegister.setText(getResources().getString(R.string.sure_forget));
        }
        // Each watcher re-checks all relevant fields, not just the one it watches, so the order of
        // typing does not matter.
        etCode.addTextChangedListener(new RegisterWatcher());
        etPwd.addTextChangedListener(new RegisterWatcher());
        etMobile.addTextChangedListener(new RegisterWatcher());
        etCashPwd.addTextChangedListener(new  RegisterWatcher());
        ivBack.setOnClickListener(this);
        tvCountry.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvCashCode.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        // This must come after setOnClickListener, because setting a click listener makes the view
        // clickable again. The watcher turns it back on.
        btnRegister.setClickable(false);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivRegister_back:
                finish();
                break;
            case R.id.tvRegister_country:
                // Request code 11 is not checked in onActivityResult; any result that carries data
                // updates the country.
                startActivityForResult(new Intent(this,SelectCountry_Activity.class),11);
                break;
            case R.id.btnRegister_getcode://获取验证码
                mMobile = etMobile.getText().toString();
                // Only a length above one is required. For example, "1" shows the toast, while
                // "13" sends a request.
                if (mMobile.length() > 1){
                    dialog.show(getFragmentManager(),"ver_code");
                    newThread("ver_code");
                } else {
                    MyTools.doToastShort(this,"请输入正确的手机号");
                }
                break;
            // The cash code request reads no mobile input; getCode builds its URL from the stored
            // id and token.
            case R.id.tvCash_getcode:
                dialog.show(getFragmentManager(),"ver_code");
                newThread("ver_code");
                break;
            case R.id.btnRegister_send://注册、找回密码
                // Hides the soft keyboard before the progress dialog appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                mMobile = etMobile.getText().toString();
                if (mType.equals("cash_pwd")){
                    mPwd = etCashPwd.getText().toString();
                } else {
                    mPwd = etPwd.getText().toString();
                }
                // Worked range: a 5-character password shows the toast, and 6 to 20 characters go
                // on. In cash mode the watcher only enables the button at exactly 6 characters.
                if (mPwd.length() < 6 || mPwd.length()>20){
                    MyTools.doToastShort(this, "密码为6-20位");
                } else {
                    // The same dialog tag is used for all three submit flows. The flow is chosen
                    // by mType, so "forget" or any other value maps to "find".
                    dialog.show(getFragmentManager(),"register");
                    if (mType.equals("register")){
                        newThread("register");
                    } else if (mType.equals("cash_pwd")){
                        newThread("cash_pwd");
                    } else {
                        newThread("find");
                    }

                }
                break;
            case R.id.tv_register_agreement:
                startActivity(new Intent(this,Agreements_Activity.class));
                break;
        }
    }
    /**
     * Each call starts a new thread. "ver_code" goes to getCode, and every other value goes to
     * doRegisterOrfind with that value.
     */
    private void newThread(final String type){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (type.equals("ver_code")){
                    getCode();
                } else {
                    doRegisterOrfind(type);
                }
            }
        }).start();
    }
    //获取验证码
    private void getCode(){
        // The endpoint is chosen by mType, not by the thread's argument.
        Log.w("hurry","获取验证码");
        String _url ;
        if (mType.equals("register")){
            _url = UrlTools.ver_code + "?districtId="+districtId+"&mobile="+mMobile;
        } else if (mType.equals("cash_pwd")){
            // The cash code URL carries no mobile or districtId, only the output of
            // guideIdAndToken2.
            _url = UrlTools.find_cash_pwd_sendcode + MyTools.guideIdAndToken2(this);
        } else {//找回密码
            _url = UrlTools.ver_code_find + "?districtId="+districtId+"&mobile="+mMobile;
        }
        Log.w("hurry","_url = "+_url);
        // Uses the application's shared OkHttpClient instead of creating one per request.
        OkHttpClient client = ((MyApplication) getApplication()).getClient();
        Request request = new Request.Builder().url(_url).build();
        try {
            // execute() blocks until the reply arrives, which is why this runs on the worker
            // thread and not the UI thread.
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            Log.w("hurry","验证码返回结果："+result);
            JSONObject object = new JSONObject(result);
            // Success is judged by the "code" field in the JSON body, not by the HTTP status. Any
            // other value sends message 98 with the server's "message" text, which postUI shows as
            // a toast.
            if (object.getInt("code") == 200){
                Message message = new Message();
                message.what = MyConstant.CODE_OK;
                message.obj = "验证码已发送，请注意查收";
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 98;
                message.obj = object.getString("message");
                handler.sendMessage(message);
            }
        } catch (IOException e) {
            handler.sendEmptyMessage(MyConstant.NET_FALSE);
            e.printStackTrace();
        } catch (JSONException e) {
            handler.sendEmptyMessage(MyConstant.NET_FALSE);
            e.printStackTrace();
        }
    }
    /**
     * The URL is chosen by the type argument, but the success branch checks mType. For example, in
     * "forget" mode type is "find", and the reply still goes down the NET_OK path.
     */
    private void doRegisterOrfind(String type){
        String _url ;
        OkHttpClient client = ((MyApplication) getApplication()).getClient();
        if (type.equals("register")){
            // The password is sent as its md5 hash. The invitation code is sent as typed and may
            // be empty. appId is fixed at 1.
            _url = UrlTools.register + "?mobile="+mMobile+"&password="+MyTools.md5(mPwd)+
                    "&verifyCode="+etCode.getText().toString()+"&appId=1&countryCode="+districtId+
                    "&invitedCode="+etInvitationCode.getText().toString();
        } else if (type.equals("cash_pwd")){
            // The verify code is read from the same etCode field used by the other flows. The
            // stored id and token come from guideIdAndToken.
            _url = UrlTools.find_cash_pwd + "?newPwd="+MyTools.md5(mPwd)+"&verifyCode="+etCode.getText().toString()
                    +MyTools.guideIdAndToken(this);
        } else {
            // Resets the login password by mobile and code only. No districtId is sent here.
            _url = UrlTools.find_login_pwd + "?mobile="+mMobile+"&newPwd="+MyTools.md5(mPwd)+
                    "&verifyCode="+etCode.getText().toString()+"&appId=1";
        }
        Request request = new Request.Builder().url(_url).build();
        // query holds the password hash, only the path is logged
        Log.w("hurry","url："+_url.split("\\?")[0]);
        try {
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            Log.w("hurry","注册返回结果："+result);
            JSONObject obj = new JSONObject(result);
            if (obj.getInt("code") == 200){//success
                // A cash reset succeeds with message 966 and no payload. Other flows need a
                // "result" object; if it is missing, getJSONObject throws and the flow ends as
                // NET_FALSE.
                if (mType.equals("cash_pwd")){
                    handler.sendEmptyMessage(966);
                } else {
                    Message message = new Message();
                    message.what = MyConstant.NET_OK;
                    message.obj = obj.getJSONObject("result");
                    handler.sendMessage(message);
                }
            } else {//error
                Message msg = new Message();
                msg.what = 98;
                msg.obj = obj.getString("message");
                handler.sendMessage(msg);
            }
        } catch (IOException e) {
            handler.sendEmptyMessage(MyConstant.NET_FALSE);
            e.printStackTrace();
        } catch (JSONException e) {
            handler.sendEmptyMessage(MyConstant.NET_FALSE);
            e.printStackTrace();
        }
    }
    //验证码倒计时
    private void timeDown(){
        // Runs for 60 s with 1 s ticks. The label shows whole seconds by integer division, so
        // 42,500 ms left shows "42 S".
        CountDownTimer timer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label that counts down is the one for the current mode, matching the button
                // that postUI disabled.
                if (mType.equals("cash_pwd")){
                    tvCashCode.setText(millisUntilFinished/1000+" S");
                    tvCashCode.setBackgroundResource(R.drawable.btn_gray3);
                } else {
                    btnGetCode.setText(millisUntilFinished/1000+" S");
                    btnGetCode.setBackgroundResource(R.drawable.btn_gray3);
                }
            }
            @Override
            public void onFinish() {
                // At the end it re-enables the button that CODE_OK disabled and restores its blue
                // look and label, so the user can request another code.
                if (mType.equals("cash_pwd")){
                    tvCashCode.setClickable(true);
                    tvCashCode.setBackgroundResource(R.drawable.btn_code_blue);
                    tvCashCode.setTextColor(getResources().getColor(R.color.blue_code));
                    tvCashCode.setText("获取验证码");
                } else {
                    btnGetCode.setClickable(true);
                    btnGetCode.setBackgroundResource(R.drawable.btn_code_blue);
                    btnGetCode.setTextColor(getResources().getColor(R.color.blue_code));
                    btnGetCode.setText("获取验证码");
                }
            }
        };
        timer.start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data is checked. The picker's "country" text, "districtId" and
        // "+"-prefixed code are shown, for example "86" becomes "+86".
        if (data != null){
            tvCountry.setText(data.getStringExtra("country"));
            districtId = data.getStringExtra("districtId");
            tvCountryCode.setText("+"+districtId);
        }
    }
    /**
     * Enables the submit button, with a blue style, only when the current mode's field rules pass;
     * otherwise it disables it and styles it gray.
     */
    class RegisterWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void afterTextChanged(Editable editable) {
            if (mType.equals("cash_pwd")){
                Log.w("hurry","cash_pwd");
                // Cash mode needs exactly a 6-character cash password and a 4-character code. For
                // example, a 5-character password keeps the button gray.
                if (etCashPwd.getText().toString().length() == 6 && etCode.getText().toString().length() == 4){
                    Log.w("hurry","cash_pwd 2");
                    btnRegister.setClickable(true);
                    btnRegister.setBackgroundResource(R.drawable.btn_blue);
                    btnRegister.setTextColor(getResources().getColor(R.color.white));
                } else {
                    Log.w("hurry","cash_pwd 1");
                    btnRegister.setClickable(false);
                    btnRegister.setBackgroundResource(R.drawable.btn_gray);
                    btnRegister.setTextColor(getResources().getColor(R.color.gray_shen2));
                }
            } else {
                Log.w("hurry","register");
                // Register and forget need a mobile of 2 or more characters, a password of 6 to 20
                // characters, and a code of at most 4 characters. For example, "13", "abcdef" and
                // an empty code enable the button.
                if (etMobile.getText().toString().length()>1 && etPwd.getText().toString().length()>=6 && etPwd.getText().toString().length()<=20
                        && etCode.getText().toString().length()>= 0 && etCode.getText().toString().length()<=4){
                    Log.w("hurry","register 2");
                    btnRegister.setClickable(true);
                    btnRegister.setBackgroundResource(R.drawable.btn_blue);
                    btnRegister.setTextColor(getResources().getColor(R.color.white));
                } else {
                    Log.w("hurry","register 1");
                    btnRegister.setClickable(false);
                    btnRegister.setBackgroundResource(R.drawable.btn_gray);
                    btnRegister.setTextColor(getResources().getColor(R.color.gray_shen2));
                }
            }

        }
    }
    /**
     * Logs into the IM service with account "gs" plus the numeric id. On success it records the
     * context and account in DemoCache before initUIKit; failures and exceptions are only logged.
     * The callback can arrive after postUI has already finished this activity.
     */
    public void doLoginYX(final long id,final String token) {
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Log.w("hurry","从新登陆：onSuccess");
                DemoCache.setContext(RegisterOrForget_Activity.this);
                DemoCache.setAccount("gs" + id);
                initUIKit();
            }
            @Override
            public void onFailed(int code) {
                Log.w("hurry","从新登陆：onFailed");
            }
            @Override
            public void onException(Throwable throwable) {
                Log.w("hurry","从新登陆：onException");
            }
        };
        NIMClient.getService(AuthService.class).login(new LoginInfo("gs" + id, token)).setCallback(callback);
    }
    /**
     * Returns whatever is cached, possibly null. A cache miss starts a remote fetch with no
     * callback, so a later call may find the user.
     */
    private UserInfoProvider infoProvider = new UserInfoProvider() {
        @Override
        public UserInfoProvider.UserInfo getUserInfo(String account) {
            UserInfoProvider.UserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
            if (user == null) {
                NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
            } else {
                Log.w("hurry","getUserInfo____"+"account="+account+" 用户头像："+user.getAvatar()+" 用户名："+user.getName());
            }
            return user;
        }
        @Override
        public int getDefaultIconResId() {
            return R.drawable.avatar_def;
        }
        @Override
        public Bitmap getTeamIcon(String teamId) {
            // A group icon bitmap is returned only when the drawable is a BitmapDrawable;
            // otherwise the result is null.
            Drawable drawable = getResources().getDrawable(R.drawable.nim_avatar_group);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable)drawable).getBitmap();
            }
            return null;
        }
        @Override
        public Bitmap getAvatarForMessageNotifier(String account) {
            // Reuses getUserInfo, so an uncached account gets no notifier avatar and starts a
            // remote fetch.
            UserInfoProvider.UserInfo user = getUserInfo(account);
            return (user != null) ? ImageLoaderKit.getNotificationBitmapFromCache(user) : null;
        }
        @Override
        public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
            // P2P uses the user's alias. A team tries the team nickname, then the alias. Any other
            // session type stays null, and an empty result is also returned as null.
            String nick = null;
            if (sessionType == SessionTypeEnum.P2P) {
                nick = NimUserInfoCache.getInstance().getAlias(account);
            } else if (sessionType == SessionTypeEnum.Team) {
                nick = TeamDataCache.getInstance().getTeamNick(sessionId, account);
                if (TextUtils.isEmpty(nick)) {
                    nick = NimUserInfoCache.getInstance().getAlias(account);
                }
            }
            if (TextUtils.isEmpty(nick)) {
                nick = null;
            }
            return nick;
        }
    };
    private ContactProvider contactProvider = new ContactProvider() {
        @Override
        public List<UserInfoProvider.UserInfo> getUserInfoOfMyFriends() {
            List<NimUserInfo> nimUsers = NimUserInfoCache.getInstance().getAllUsersOfMyFriend();
            // Pre-sized to the cache's friend count and filled by copying, so an empty cache gives
            // an empty list rather than null.
            List<UserInfoProvider.UserInfo> users = new ArrayList<>(nimUsers.size());
            if (!nimUsers.isEmpty()) {
                users.addAll(nimUsers);
            }
            return users;
        }
        @Override
        public int getMyFriendsCount() {
            return FriendDataCache.getInstance().getMyFriendCounts();
        }
        @Override
        public String getUserDisplayName(String account) {
            return NimUserInfoCache.getInstance().getUserDisplayName(account);
        }
    };
    /**
     * Called only after a successful IM login. It registers the custom attachment parser after the
     * UI kit and sessions are set up.
     */
    private void initUIKit() {
        NimUIKit.init(this, infoProvider, contactProvider);
        SessionHelper.init();
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }
    /**
     * Always runs on the main thread through MyHandler. The dialog is dismissed first, whatever
     * the result.
     */
    private void postUI(Message msg){
        if (dialog != null){
            dialog.dismiss();
        }
        switch (msg.what){
            case MyConstant.NET_OK:
                // A successful registration logs in, saves the account, binds the push alias and
                // opens ApplyGuide_Activity with type "normal".
                if (mType.equals("register")){
                    JSONObject object = (JSONObject) msg.obj;
                    try {
                        doLoginYX(object.getLong("guideId"),object.getString("token"));
                        // A missing key throws JSONException partway through. If "guideId" or
                        // "token" is missing, no login starts; a later missing key means nothing
                        // is saved. In every case finish() below still runs.
                        shared.edit().putLong("guideId", object.getLong("guideId"))
                                .putString("mobile", object.getString("mobile"))
                                .putString("avatar", object.getString("avatar"))
                                .putString("nickname", object.getString("nickname"))
                                .putString("token", object.getString("token"))
                                .putString("login_pwd", MyTools.md5(mPwd))
                                .putString("invitation_code", object.getString("inviteCode"))
                                .apply();
                        String clientId = PushManager.getInstance().getClientid(this);
                        // The push alias is the guideId written as a decimal string.
                        Boolean ok = PushManager.getInstance().bindAlias(this, object.getLong("guideId") + "");
                        Log.w("hurry", "注册:  clientId=" + clientId + " 绑定别名是否成功：" + object.getLong("guideId") + " -->" + ok);
                        Intent intent = new Intent(this, ApplyGuide_Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("type", "normal");
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A login-password reset also logs in and saves the account, adding review
                    // state and location fields, then opens GuideMainActivity. Cash resets never
                    // get here, because they send 966.
                    MyTools.doToastShort(this,"新密码设置成功!");
                    JSONObject object = (JSONObject) msg.obj;
                    try {
                        doLoginYX(object.getLong("guideId"),object.getString("token"));
                            int reviewState = object.getInt("reviewState");
                            shared.edit().putLong("guideId", object.getLong("guideId"))
                                    .putString("mobile", object.getString("mobile"))
                                    .putString("avatar", object.getString("avatar"))
                                    .putString("nickname", object.getString("nickname"))
                                    .putString("token", object.getString("token"))
                                    .putString("login_pwd", MyTools.md5(mPwd))
                                    .putInt("reviewState", reviewState)
                                    .putString("countryCode", object.getString("countryCode"))
                                    .putString("cityCode", object.getString("cityCode"))
                                    .putString("cityName", object.getString("cityName"))
                                    .apply();
                        startActivity(new Intent(this, GuideMainActivity.class));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Finishes this screen after either NET_OK branch, even when parsing failed.
                finish();
                break;
            // Message 98 carries the server's own error text.
            case 98:
                MyTools.doToastShort(this,msg.obj.toString());
                break;
            case MyConstant.NET_FALSE:
                MyTools.doToastLong(this,"提交出错，请稍后重试");
                break;
            // A code was sent: the mode's code button is disabled and the countdown starts.
            // timeDown re-enables the button after 60 s.
            case MyConstant.CODE_OK:
                MyTools.doToastShort(this,msg.obj.toString());
                if (mType.equals("cash_pwd")){
                    tvCashCode.setClickable(false);
                    tvCashCode.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btnGetCode.setClickable(false);
                    btnGetCode.setTextColor(getResources().getColor(R.color.white));
                }
                timeDown();
                break;
            // A cash reset only shows a toast and closes. Nothing is written to preferences.
            case 966:
                MyTools.doToastShort(this,"新密码设置成功!");
                finish();
                break;
        }
    }
    /**
     * A static class with a weak reference, so queued messages do not keep a destroyed activity
     * alive. A message is dropped once the activity is gone.
     */
    private static class MyHandler extends Handler{
        private WeakReference<RegisterOrForget_Activity> mActivity;
        MyHandler(RegisterOrForget_Activity activity){
            mActivity = new WeakReference<RegisterOrForget_Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null){
                return;
            }
            mActivity.get().postUI(msg);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Matches the onPause call so the analytics session is timed correctly.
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
        // Clears queued messages so postUI does not run for a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }
}
