/*
 * Offers a choice between binding an Alipay account and adding a bank card. The Alipay path first
 * shows a non-cancelable progress dialog. It then fetches order data using the user id and token,
 * and passes the outcome as a Message to a handler that calls postUI on the main thread. On
 * success, postUI opens AddAlipay_Activity with the result JSON and closes this screen. A
 * broadcast with action "action_finish_bindaccount" also closes it, and onDestroy releases both
 * the receiver and any queued messages.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.tools.MyTools;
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

public class Bind_Activity extends Activity implements View.OnClickListener {
    /**
     * Registered in onCreate and unregistered in onDestroy; any broadcast matching the filter
     * simply finishes the activity.
     */
    private BroadcastReceiver receiver;
    /**
     * Created lazily by onCreateDialog and reset to null in postUI, so each request after the
     * first gets a fresh ProgressDialog.
     */
    private ProgressDialog dialog = null;


    /**
     * Built during field initialisation, so it binds to the looper of the thread that constructs
     * the activity, which is the main thread. Its messages therefore reach postUI there rather
     * than on the OkHttp callback thread.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bind_alipay_card);
        initView();
        initReceiver();
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_finish_bindaccount");
        registerReceiver(receiver, filter);
    }

    private void initView() {
        findViewById(R.id.ivBack_bind).setOnClickListener(this);
        findViewById(R.id.linBind_alipay).setOnClickListener(this);
        findViewById(R.id.linBind_bankCard).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_bind:
                finish();
                break;
            case R.id.linBind_alipay:
                // The dialog is shown before the request starts; showDialog(1) goes through
                // onCreateDialog, and postUI later removes the same id 1.
                showDialog(1);
                getOrder();
                break;
            case R.id.linBind_bankCard:// 添加工资卡
                startActivity(new Intent(Bind_Activity.this, AddBankcard_Activity.class));
                break;
        }
    }

    /**
     * The request is enqueued on the application's shared client. Its callbacks run off the main
     * thread, so they never touch views and only post Messages to handler.
     */
    private void getOrder() {
        Request request = new Request.Builder().url(UrlTools.bind_alipay + MyTools.userIdAndToken2(this)).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                // always report the failure so the non-cancelable dialog gets dismissed
                Message msg = new Message();
                msg.what = MyConstant.NET_FALSE;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String res = response.body().string();
                    Log.w("hurry", "onResponse：" + res);
                    JSONObject object = new JSONObject(res);
                    // Only code 200 counts as success, and the result object is sent on as a JSON
                    // string. Any other code forwards the server's message text. A missing
                    // "message" field throws JSONException, which the catch turns into NET_FALSE
                    // with the exception text.
                    if (object.getInt("code") == 200) {
                        JSONObject objResult = object.getJSONObject("result");
                        Message msg = new Message();
                        msg.what = MyConstant.NET_OK;
                        msg.obj = objResult.toString();
                        handler.sendMessage(msg);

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
     * Runs on the main thread via MyHandler and dismisses the dialog first for every message.
     * removeDialog(1) drops the activity's cached copy, so onCreateDialog builds a new one next
     * time.
     */
    private void postUI(Message msg) {
        if (dialog != null) {
            dialog.dismiss();
            removeDialog(1);
            dialog = null;
        }
        switch (msg.what) {
            case MyConstant.NET_OK:
                Intent intent = new Intent(Bind_Activity.this, AddAlipay_Activity.class);
                intent.putExtra("orderInfo", msg.obj.toString());
                startActivity(intent);
                // Finishing here means that going back from the Alipay screen does not return to
                // this chooser.
                finish();
                break;
            case MyConstant.NET_FALSE:
                // Falls back to a fixed text when obj is null, for example an IOException whose
                // getMessage() returned null.
                MyTools.doToastShort(Bind_Activity.this, msg.obj == null ? "获取绑定信息失败" : msg.obj.toString());
                break;
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
        }

        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics sessions are reported only on API level 22 and above; lower levels skip both
        // the pause and resume calls.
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
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        // Drops messages still queued for this handler; a null token matches all of them.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the activity weakly so a queued message cannot keep a finished activity in memory;
     * once the activity is collected, the message is ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Bind_Activity> mActivity;

        MyHandler(Bind_Activity activity) {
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
