/*
 * Collects a six-character payment password twice through an EditText, showing one asterisk per
 * typed character in six boxes, and submits it once both entries match. MyEdit keeps the first
 * entry in pwd and compares the second entry against it. On a match it shows a progress dialog,
 * and setPayPwd sends the MD5 of the password over OkHttp. The OkHttp callbacks run off the main
 * thread, so they only post NET_OK or NET_FALSE messages to MyHandler, which calls postUI on the
 * main thread to close the dialog, show a toast and, on success, finish. The type extra sets the
 * success text and whether Bind_Activity opens next.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码
 */

public class PaypwdSetting_Activity extends Activity {
    /**
     * Read from the "type" extra in onCreate; postUI uses it to pick the success toast and opens
     * Bind_Activity only when it is 0.
     */
    private int type = 0;       //0 设置 | 1 重置
    private EditText etInput;
    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tvTip;
    /**
     * First entry of the password. Empty means the user is still on the first round; any other
     * value means the next six characters are a confirmation. It is not cleared on a mismatch or
     * after a failed request, so each later attempt is compared with the same first entry.
     */
    private String pwd = "";
    /**
     * Built lazily by onCreateDialog when showDialog(1) runs, and set back to null in postUI so
     * the next request gets a fresh one.
     */
    private ProgressDialog dialog = null;
    //创建 主线程Handler,用来处理网络返回的 子线程更新UI信息
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paypwd_setting);

        initView();

        //0为添加, 1为重置
        type = getIntent().getIntExtra("type", 0);
    }

    private void initView() {
        findViewById(R.id.ivBack_setPaypwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvTip = (TextView) findViewById(R.id.tv_paypwd_tip);
        etInput = (EditText) findViewById(R.id.etInput_paypwd_set);
        tv1 = (TextView) findViewById(R.id.tv_paypwd_pwd1);
        tv2 = (TextView) findViewById(R.id.tv_paypwd_pwd2);
        tv3 = (TextView) findViewById(R.id.tv_paypwd_pwd3);
        tv4 = (TextView) findViewById(R.id.tv_paypwd_pwd4);
        tv5 = (TextView) findViewById(R.id.tv_paypwd_pwd5);
        tv6 = (TextView) findViewById(R.id.tv_paypwd_pwd6);

        // Every edit goes to MyEdit, which drives both the asterisk boxes and the two-round
        // password flow.
        etInput.addTextChangedListener(new MyEdit());
    }

    /**
     * 设置支付密码(md5加密)
     */
    private void setPayPwd(String _pwd) {
        // The passwd parameter carries MyTools.md5 of the entered password rather than the text
        // itself, and the output of MyTools.userIdAndToken is appended directly after it.
        String url = UrlTools.set_paypwd + "?passwd=" + MyTools.md5(_pwd) +
                MyTools.userIdAndToken(this);
        // Only the part before '?' is logged, so the query with the hashed password and the
        // appended user parameters stays out of the log.
        Log.w("hurry", "设置支付密码url:" + url.substring(0, url.indexOf('?')));
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).
                enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.w("hurry", "onFailure：" + e.getMessage());
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any code other than 200 counts as failure, and the server's "message"
                        // field becomes the toast text. A body that is not JSON or lacks these
                        // keys lands in the catch below, which sends the exception text instead.
                        try {
                            String res = response.body().string();
                            Log.w("hurry", "onResponse：" + res);
                            JSONObject object = new JSONObject(res);
                            if (object.getInt("code") == 200) {
                                handler.sendEmptyMessage(MyConstant.NET_OK);
                            } else {
                                Message msg = new Message();
                                msg.what = MyConstant.NET_FALSE;
                                msg.obj = object.getString("message");
                                handler.sendMessage(msg);
                            }

                        } catch (JSONException | IOException e) {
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
     * 更新UI,通用
     */
    private void postUI(Message msg) {
        // Dismissing and removing dialog id 1 stops the activity from restoring it, and nulling
        // the field lets onCreateDialog build a new one for the next attempt.
        if (dialog != null) {
            dialog.dismiss();
            removeDialog(1);
            dialog = null;
        }
        switch (msg.what) {
            case MyConstant.NET_OK:
                MyTools.doToastShort(PaypwdSetting_Activity.this,
                        type == 0 ? "设置支付密码成功" : "重置支付密码成功");

                if (type == 0) {    //只有新设置才跳转添加银行卡,重置不跳转
                    //跳转到 添加银行卡界面
                    Intent intent = new Intent(PaypwdSetting_Activity.this, Bind_Activity.class);
                    startActivity(intent);
                }
                // Success closes this screen in both modes, so going back from Bind_Activity does
                // not return to password entry.
                finish();
                break;
            // On failure the screen stays open with pwd still holding the first entry, so the next
            // six characters are treated as a new confirmation.
            case MyConstant.NET_FALSE:
                MyTools.doToastShort(PaypwdSetting_Activity.this,
                        msg.obj == null ? "提交失败,请重新设置" : msg.obj.toString());
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id gets the same non-cancelable progress dialog, so the user cannot dismiss
        // it while the request runs; only postUI closes it.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
        }
        return dialog;
    }

    // ################### 友盟用户 手动 统计 activity ###################
    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause reporting runs only on API levels above 21 (22 and up); onResume uses
        // the same check so the two calls stay paired.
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
        //移除所有应使 MyHandler 延时执行的消息,主要更新UI,以免内存泄漏
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 主线程内部类,在网络请求成功后,对UI信息进行更新
     * 内部类持有外部类的引用，可能导致在外部类PaypwdSetting_Activity生命周期结束后，内部类中运行的子线程得不到正确的处理。
     * 而且有可能因为持有外部类的引用，导致内存泄漏, 改为静态内部类，避免泄露
     */
    private static class MyHandler extends Handler {
        /**
         * Weak reference, so a queued message does not keep a finished activity reachable.
         */
        private WeakReference<PaypwdSetting_Activity> mActivity;

        MyHandler(PaypwdSetting_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message once the activity has been garbage collected.
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }

    /**
     * Maps the field length to the six boxes: length n shows '*' in the first n boxes and blanks
     * the rest, so 3 gives three stars followed by three empty boxes. Lengths above six match no
     * case and change nothing.
     */
    class MyEdit implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            Log.w("hurry", "editable=" + editable.length());
            int length = editable.toString().length();
            Log.w("hurry", "length=" + length);
            switch (length) {
                // Also reached when case 6 clears the field, because that re-enters this watcher.
                case 0:
                    Log.w("hurry", "0");
                    tv1.setText("");
                    tv2.setText("");
                    tv3.setText("");
                    tv4.setText("");
                    tv5.setText("");
                    tv6.setText("");
                    break;
                case 1:
                    Log.w("hurry", "1");
                    tv1.setText("*");
                    tv2.setText("");
                    tv3.setText("");
                    tv4.setText("");
                    tv5.setText("");
                    tv6.setText("");
                    break;
                case 2:
                    Log.w("hurry", "2");
                    tv1.setText("*");
                    tv2.setText("*");
                    tv3.setText("");
                    tv4.setText("");
                    tv5.setText("");
                    tv6.setText("");
                    break;
                case 3:
                    Log.w("hurry", "3");
                    tv1.setText("*");
                    tv2.setText("*");
                    tv3.setText("*");
                    tv4.setText("");
                    tv5.setText("");
                    tv6.setText("");
                    break;
                case 4:
                    Log.w("hurry", "4");
                    tv1.setText("*");
                    tv2.setText("*");
                    tv3.setText("*");
                    tv4.setText("*");
                    tv5.setText("");
                    tv6.setText("");
                    break;
                case 5:
                    Log.w("hurry", "5");
                    tv1.setText("*");
                    tv2.setText("*");
                    tv3.setText("*");
                    tv4.setText("*");
                    tv5.setText("*");
                    tv6.setText("");
                    break;
                case 6:
                    Log.w("hurry", "6");
                    tv1.setText("*");
                    tv2.setText("*");
                    tv3.setText("*");
                    tv4.setText("*");
                    tv5.setText("*");
                    tv6.setText("*");
                    // Clearing the field re-enters afterTextChanged with length 0, which blanks
                    // the boxes and leaves the field empty for the next round.
                    etInput.setText("");    //清空输入框

                    // First round: keep the six characters as pwd, switch the tip to the
                    // confirmation prompt and blank the boxes again.
                    if (pwd.length() == 0) {
                        pwd = editable.toString();
                        tvTip.setText("请确认支付密码");

                        tv1.setText("");
                        tv2.setText("");
                        tv3.setText("");
                        tv4.setText("");
                        tv5.setText("");
                        tv6.setText("");
                    } else {
                        //确认密码
                        if (editable.toString().equals(pwd)) {
                            showDialog(1);
                            setPayPwd(pwd);
                        } else {
                            MyTools.doToastShort(PaypwdSetting_Activity.this, "二次输入密码不匹配，请重试");
                        }
                    }
                    break;
            }
        }
    }
}
