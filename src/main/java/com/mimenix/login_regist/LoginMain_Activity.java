/*
 * Signs a guide in with mobile number and password. After local checks it sends a GET request with
 * the password MD5-hashed; the response is parsed on the network thread and handed to the main
 * thread through a Handler. On success, the returned profile, token, review state and location are
 * written to shared preferences, the app logs into instant messaging, and the push alias is bound
 * to the guide id. The launch type decides what follows: normal just closes the screen, while any
 * other type reopens the main activity and makes Back exit the app.
 */
package com.mimenix.login_regist;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.igexin.sdk.PushManager;
import com.mimenix.GuideMainActivity;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：手机号和密码（md5，同注册）登录，保存注册时保存的信息和审核状态，登录云信并绑定个推别名。
 * type：mine（未登录时由主界面、我的打开）、signout（退出账号后）、normal（其它界面要求登录，登录后回到该界面）
 */
public class LoginMain_Activity extends Activity implements View.OnClickListener {
    private EditText etMobile, etPwd;
    /**
     * mPwd keeps the raw password between the click and the reply, because postUI hashes it again
     * to store login_pwd.
     */
    private String mType, mPwd = "";
    /**
     * Created lazily by onCreateDialog and reused for every login attempt.
     */
    private ProgressDialog dialog = null;
    private SharedPreferences shared = null;
    /**
     * Holds the activity only weakly, so a late network reply does not keep a finished screen
     * alive.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_login_main);
        MyApplication.getInstance().addActivity(this);
        // This is the same preference file that the login result is saved into.
        shared = getSharedPreferences("shared_iqdod", MODE_PRIVATE);
        mType = getIntent().getStringExtra("type");
        // A missing extra is treated as normal, so callers that only want a login and a return
        // need not pass a type.
        if (mType == null) {
            mType = "normal";
        }
        etMobile = (EditText) findViewById(R.id.etLogin_mobile);
        etPwd = (EditText) findViewById(R.id.etLogin_pwd);
        findViewById(R.id.ivBack_login).setOnClickListener(this);
        findViewById(R.id.btnLogin_sure).setOnClickListener(this);
        findViewById(R.id.tvLogin_register).setOnClickListener(this);
        findViewById(R.id.tvLogin_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_login:
                onBackPressed();
                break;
            case R.id.btnLogin_sure:
                String mobile = etMobile.getText().toString();
                mPwd = etPwd.getText().toString();
                // Rejects only empty or one-character input and makes no format check; for
                // example, "12" passes.
                if (mobile.length() <= 1) {
                    MyTools.doToastShort(this, "请输入正确的手机号");
                } else if (mPwd.length() < 6 || mPwd.length() > 20) {
                    MyTools.doToastShort(this, "密码为6-20位");
                } else {
                    // Id 1 routes to onCreateDialog, which builds the progress dialog once; postUI
                    // dismisses it on every result.
                    showDialog(1);
                    login(mobile);
                }
                break;
            case R.id.tvLogin_register:
                startActivity(new Intent(this, RegisterOrForget_Activity.class).putExtra("type", "register"));
                break;
            case R.id.tvLogin_forget:
                startActivity(new Intent(this, RegisterOrForget_Activity.class).putExtra("type", "forget"));
                break;
        }
    }

    private void login(String mobile) {
        // The mobile number is appended exactly as typed, and the password is sent as its MD5
        // hash.
        String url = UrlTools.login + "?mobile=" + mobile + "&password=" + MyTools.md5(mPwd);
        // Logs only the base URL, not the query that carries the credentials.
        Log.w("hurry", "登录 url:" + UrlTools.login);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An empty NET_FALSE message leaves obj null, which postUI turns into the network
                // error text.
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole response and closes the body.
                String res = response.body().string();
                try {
                    JSONObject object = new JSONObject(res);
                    Message msg = new Message();
                    // Only code 200 counts as success. For example, a reply with code 400 has its
                    // message field shown as the toast.
                    if (object.getInt("code") == 200) {
                        msg.what = MyConstant.NET_OK;
                        msg.obj = object.getJSONObject("result");
                    } else {
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj = object.getString("message");
                    }
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                }
            }
        });
    }

    /**
     * Runs on the main thread through MyHandler. It dismisses the dialog first, so the dialog
     * closes on success and failure alike.
     */
    private void postUI(Message msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        switch (msg.what) {
            case MyConstant.NET_OK:
                JSONObject object = (JSONObject) msg.obj;
                try {
                    // If any expected key is missing, getLong or getString throws before apply.
                    // Nothing is saved, and the screen stays open with an error toast.
                    long guideId = object.getLong("guideId");
                    shared.edit().putLong("guideId", guideId)
                            .putString("mobile", object.getString("mobile"))
                            .putString("avatar", object.getString("avatar"))
                            .putString("nickname", object.getString("nickname"))
                            .putString("token", object.getString("token"))
                            .putString("login_pwd", MyTools.md5(mPwd))
                            .putString("invitation_code", object.getString("inviteCode"))
                            .putInt("reviewState", object.getInt("reviewState"))
                            .putString("countryCode", object.getString("countryCode"))
                            .putString("cityCode", object.getString("cityCode"))
                            .putString("cityName", object.getString("cityName"))
                            .apply();
                    // Called after apply, which updates the in-memory preferences at once, so
                    // anything loginIM reads from this file already sees the new values.
                    MyApplication.getInstance().loginIM();
                    // The alias is the guide id as a string; for example, 1024 becomes "1024". The
                    // result is only logged, so a failed bind does not stop the login.
                    Boolean ok = PushManager.getInstance().bindAlias(this, guideId + "");
                    Log.w("hurry", "登录: 绑定别名是否成功：" + guideId + " -->" + ok);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyTools.doToastShort(this, "登录失败，请稍后重试");
                    return;
                }
                MyTools.doToastShort(this, "登录成功");
                // For mine and signout, the main screen is started with CLEAR_TOP, bringing it to
                // the front. For normal, finishing returns to the screen that asked for the login.
                if (!mType.equals("normal")) {
                    startActivity(new Intent(this, GuideMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                finish();
                break;
            case MyConstant.NET_FALSE:
                // A null obj means a network or parse failure; otherwise obj holds the server's
                // message text.
                MyTools.doToastShort(this, msg.obj == null ? "登录失败，请检查网络后重试" : msg.obj.toString());
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Building the dialog once means later showDialog(1) calls reuse the same non-cancelable
        // dialog, so Back cannot dismiss it mid-request.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage("正在登录");
        }
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // 退出账号或未登录打开时，下面没有可返回的界面
        if (mType.equals("normal")) {
            finish();
        } else {
            // Every launch type other than normal ends the whole app here.
            MyApplication.getInstance().AppExit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause for Umeng session statistics.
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
        // Drops any queued login result, so postUI never runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        MyApplication.getInstance().finishActivity(this);
    }

    private static class MyHandler extends Handler {
        private final WeakReference<LoginMain_Activity> mActivity;

        MyHandler(LoginMain_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Checks the weak reference first; once the activity has been collected, the message
            // is simply dropped.
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }
}
