/*
 * Collects a bank card number, the mobile number the bank holds and an SMS code, and talks to the
 * server in two steps. The send-code link asks for a verification code for that mobile, then the
 * confirm button submits all three to bind the card. Both go through request(), whose OkHttp
 * callback runs off the main thread and reports back only through MyHandler messages. postUI then
 * closes any progress dialog and shows the outcome; on a successful bind it broadcasts
 * ACTION_FINISH_BINDACCOUNT and finishes.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.dialog.MyProgressDailog;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡：卡号、银行预留手机号、短信验证码；成功后通知 Bind_Activity 关闭
 */
public class AddBankcard_Activity extends Activity implements View.OnClickListener {
    private EditText etNumber, etMobile, etCode;
    /**
     * Non-null only while a bind request is in flight. postUI dismisses and clears it on any
     * result, and a code request shows no dialog.
     */
    private MyProgressDailog dialog = null;
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_bankcard);
        etNumber = (EditText) findViewById(R.id.et_addBankcard_number);
        etMobile = (EditText) findViewById(R.id.et_addBankcard_mobile);
        etCode = (EditText) findViewById(R.id.et_addBankcard_code);
        findViewById(R.id.ivBack_addBankcard).setOnClickListener(this);
        findViewById(R.id.tv_addBankcard_sendCode).setOnClickListener(this);
        findViewById(R.id.btn_addBankcard_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Values are trimmed, so input made only of spaces counts as empty in the checks below.
        String number = etNumber.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.ivBack_addBankcard:
                finish();
                break;
            case R.id.tv_addBankcard_sendCode:
                if (mobile.length() == 0) {
                    MyTools.doToastShort(this, "请输入银行预留手机号");
                } else {
                    // CODE_OK is the success value here, so postUI can tell a sent code apart from
                    // a completed bind (NET_OK).
                    request(UrlTools.send_bindbankcard_verifycode + "?mobile=" + mobile, MyConstant.CODE_OK);
                }
                break;
            case R.id.btn_addBankcard_sure:
                // Checks run in field order and stop at the first empty field. For example, with
                // the number filled in but the mobile blank, only the mobile prompt shows.
                if (number.length() == 0) {
                    MyTools.doToastShort(this, "请输入银行卡号");
                } else if (mobile.length() == 0) {
                    MyTools.doToastShort(this, "请输入银行预留手机号");
                } else if (code.length() == 0) {
                    MyTools.doToastShort(this, "请输入验证码");
                } else {
                    dialog = new MyProgressDailog();
                    // It cannot be cancelled, so it stays over the screen until postUI dismisses
                    // it.
                    dialog.setCancelable(false);
                    dialog.show(getFragmentManager(), "bind_bankcard");
                    request(UrlTools.bind_bankcard + "?account=" + number + "&mobile=" + mobile
                            + "&verifyCode=" + code, MyConstant.NET_OK);
                }
                break;
        }
    }

    /**
     * 请求成功发送 okWhat，失败发送 147（带服务端信息）
     */
    private void request(String url, final int okWhat) {
        // The guide id and token string from MyTools.guideIdAndToken is appended last, after the
        // query parameters built in onClick.
        Request request = new Request.Builder().url(url + MyTools.guideIdAndToken(this)).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String res = response.body().string();
                    Log.w("hurry", "绑定银行卡 onResponse：" + res);
                    JSONObject object = new JSONObject(res);
                    // Only code 200 counts as success. Any other code becomes NET_FALSE carrying
                    // the server's message, which postUI shows as a toast.
                    if (object.getInt("code") == 200) {
                        handler.sendEmptyMessage(okWhat);
                    } else {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException | IOException e) {
                    // A body that cannot be read or parsed sends NET_FALSE with no obj, so postUI
                    // falls back to the generic retry toast.
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    private void postUI(Message msg) {
        // Dismissed with state loss allowed because the message may arrive after the activity has
        // saved its state.
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
        switch (msg.what) {
            case MyConstant.CODE_OK:
                MyTools.doToastShort(this, "验证码已发送");
                break;
            case MyConstant.NET_OK:
                MyTools.doToastShort(this, "绑定银行卡成功");
                // Lets the screen listening for ACTION_FINISH_BINDACCOUNT close itself too.
                sendBroadcast(new Intent(MyConstant.ACTION_FINISH_BINDACCOUNT));
                finish();
                break;
            case MyConstant.NET_FALSE:
                MyTools.doToastShort(this, msg.obj == null ? "操作失败，请稍后重试" : msg.obj.toString());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued results so a response that lands after destruction does not toast or finish
        // a dead activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static, with a weak reference, so a pending network callback does not keep the destroyed
     * activity in memory. Messages are dropped once the activity is collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AddBankcard_Activity> mActivity;

        MyHandler(AddBankcard_Activity activity) {
            mActivity = new WeakReference<>(activity);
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
