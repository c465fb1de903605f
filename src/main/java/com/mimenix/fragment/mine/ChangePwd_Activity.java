/*
 * Lets a signed-in user change their password. Text watchers on both fields enable the confirm
 * button only while each field holds 6 to 20 characters. On click, the input is re-checked, a
 * progress dialog is shown, and both passwords are sent as MyTools.md5 hashes in a query string
 * with the user id and token. OkHttp callbacks post messages to MyHandler, whose postUI closes the
 * dialog and reports the result. On success it also saves the new password hash under "login_pwd"
 * in the same preferences file before finishing.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.dialog.MyProgressDailog;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwd_Activity extends Activity implements View.OnClickListener {
    private SharedPreferences shared = null;// 配置信息
    private EditText etOldpwd, etNewpwd;
    private Button btnSure;
    /**
     * mOldPwd and mNewPwd outlive the click because the request is asynchronous: mOldPwd is read
     * when building the URL, and mNewPwd when saving its hash after success.
     */
    private String mOldPwd = "";
    private String mNewPwd = "";
    /**
     * Created on first submit and nulled in postUI, so every submit shows a fresh non-cancelable
     * dialog.
     */
    private MyProgressDailog dialog = null;
    private final MyHandler handler = new MyHandler(this);
    /**
     * Local success code passed through the handler alongside NET_FALSE and NET_FALSE2. The switch
     * in postUI forces it to differ from both, since duplicate case labels do not compile.
     */
    private static final int CHANGE_SUCCESS = 49;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_pwd);
        // Same preferences file that InvitationCode_Activity reads; postUI writes the new password
        // hash here.
        shared = getSharedPreferences("shared_iqdod", MODE_PRIVATE);
        initViews();
    }

    private void initViews() {
        etOldpwd = findViewById(R.id.etChange_oldpwd);
        etNewpwd = findViewById(R.id.etChange_newpwd);
        btnSure = findViewById(R.id.btnChange_sure);
        etNewpwd.addTextChangedListener(new EditWatcher());
        etOldpwd.addTextChangedListener(new EditWatcher());
        findViewById(R.id.ivChange_back).setOnClickListener(this);
        btnSure.setOnClickListener(this);
        // Starts disabled because both fields are empty; EditWatcher turns it on once both lengths
        // are in range.
        btnSure.setClickable(false);
    }

    /**
     * Each field gets its own instance, but every instance checks both fields, so editing either
     * one re-evaluates the button.
     */
    class EditWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.w("hurry", "afterTextChanged");
            // Example: old "abc123" (6 chars) and new "abcdefg" (7) make the button clickable and
            // blue; shortening the new one to "abc" turns it gray and unclickable again. Lengths
            // count every character of the raw text, spaces included.
            if (etOldpwd.getText().toString().length() >= 6 && etOldpwd.getText().toString().length() <= 20 && etNewpwd.getText().toString().length() >= 6 && etNewpwd.getText().toString().length() <= 20) {
                btnSure.setClickable(true);
                btnSure.setBackgroundResource(R.drawable.btn_blue);
            } else {
                btnSure.setClickable(false);
                btnSure.setBackgroundResource(R.drawable.btn_gray);
            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivChange_back:
                finish();
                break;
            case R.id.btnChange_sure:
                mOldPwd = etOldpwd.getText().toString();
                String newpwd = etNewpwd.getText().toString();
                // Validation here runs independently of the watcher: the old password only has to
                // be non-empty, while the new one must again be 6 to 20 characters.
                if (mOldPwd.length() == 0) {
                    MyTools.doToastShort(this, "请输入原密码");
                } else if (newpwd.length() == 0) {
                    MyTools.doToastShort(this, "请输入新密码密码");
                } else if (newpwd.length() < 6 || newpwd.length() > 20) {
                    MyTools.doToastLong(this, "密码长度为6-20");
                } else {
                    if (dialog == null) {
                        dialog = new MyProgressDailog();
                        dialog.setCancelable(false);
                    }
                    // Shown before the request is queued; being non-cancelable, it blocks further
                    // taps until postUI dismisses it on the reply.
                    dialog.show(getFragmentManager(), "pwd_change");
                    // Saved only after validation passes, so the hash stored on success matches
                    // the password that was sent.
                    mNewPwd = newpwd;
                    changePwd(newpwd);
                }

                break;

            default:
                break;
        }

    }

    private void changePwd(String newPwd) {
        // Both passwords go out as MyTools.md5 hashes, new first, and the id and token part from
        // guideIdAndToken is appended after oldPwd.
        String url = UrlTools.pwd_change + "?newPwd=" + MyTools.md5(newPwd) + "&oldPwd=" + MyTools.md5(mOldPwd) + MyTools.guideIdAndToken(this);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures carry no message, so postUI shows the generic long toast.
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {// {"message":"修改成功","code":200,"result":{}}
                    String res = response.body().string();
                    Log.w("hurry", "修改密码返回结果：" + res);
                    JSONObject object = new JSONObject(res);
                    // Code 200 is success. Any other code sends NET_FALSE2 with the server's
                    // message, which postUI shows as it is.
                    if (object.getInt("code") == 200) {
                        handler.sendEmptyMessage(CHANGE_SUCCESS);
                    } else {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE2;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                }

            }
        });
    }

    private void postUI(Message msg) {
        if (dialog != null) {
            // dismissAllowingStateLoss avoids an exception when the reply arrives after the
            // activity has saved its state, for example while it is in the background.
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }

        switch (msg.what) {

            case CHANGE_SUCCESS:
                MyTools.doToastShort(ChangePwd_Activity.this, "修改密码成功！");
                // Keeps the stored credential in step with the server; without this write,
                // login_pwd would still hold the old hash.
                shared.edit().putString("login_pwd", MyTools.md5(mNewPwd)).apply();
                finish();
                break;
            case MyConstant.NET_FALSE2:
                MyTools.doToastShort(ChangePwd_Activity.this, msg.obj == null ? "修改失败，请稍后重试" : msg.obj.toString());
                break;
            case MyConstant.NET_FALSE:
                MyTools.doToastLong(ChangePwd_Activity.this, "修改失败，请稍后重试");
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT > 21) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT > 21) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discards queued replies once the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Uses a weak reference so a pending reply cannot keep a closed activity alive; messages for a
     * collected activity are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ChangePwd_Activity> mActivity;

        MyHandler(ChangePwd_Activity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {

                mActivity.get().postUI(msg);
            }
        }
    }
}
