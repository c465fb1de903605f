/*
 * Pays for an order through the Alipay SDK. onCreate reads the amount and order code from the
 * "orderInfo" JSON extra. Tapping pay disables the button and asks the server to sign the order.
 * The server's answer is posted as message 111, with the signed string stored in signOrder, or as
 * 222. On 111, pay() runs the SDK's blocking PayTask on a new thread and posts its result as
 * message 1. postUI handles all three messages on the main thread: it updates the cached balance
 * and opens a confirmation screen on success, and otherwise shows a toast.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.alipay.PayResult;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAlipay_Activity extends Activity implements View.OnClickListener {

    private TextView tvPrice;
    private Button btnPay;
    private ProgressDialog dialog = null;
    /**
     * Written on the OkHttp thread before message 111 is posted, and read in pay() only after that
     * message reaches the main thread.
     */
    private String signOrder = "";
    private String orderCode = "";
    /**
     * The order amount in yuan. It is used for the price label, added to the cached balance, and
     * passed to the confirmation screen.
     */
    private double amount = 0.00;
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_alipay);
        initView();
        // The extra is expected to look like {"amount":12.5,"orderCode":"..."}, which gives the
        // label "支付金额12.5元". If parsing fails, amount stays 0.0 and orderCode stays empty.
        String info = getIntent().getStringExtra("orderInfo");
        try {
            JSONObject object = new JSONObject(info);
            amount = object.getDouble("amount");
            tvPrice.setText("支付金额" + amount + "元");
            orderCode = object.getString("orderCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        tvPrice = (TextView) findViewById(R.id.tv_addAlipay_price);
        btnPay = (Button) findViewById(R.id.btn_addAlipay_pay);
        btnPay.setOnClickListener(this);
        findViewById(R.id.ivBack_addAlipay).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_addAlipay:
                finish();
                break;
            case R.id.btn_addAlipay_pay:
                // Disabled before the request so repeated taps cannot send several signing
                // requests; postUI re-enables it on messages 1, 111 and 222.
                btnPay.setClickable(false);
                signToServer();
                break;

            default:
                break;
        }
    }

    private void signToServer() {
        Log.w("hurry", "进入支付宝支付：");
        // The URL is ali_pay + "?clientIp=…&orderCode=…" + the user id and token. Only the part
        // without the credentials is logged.
        String _base = UrlTools.ali_pay + initParams();
        String _url = _base + MyTools.userIdAndToken(this);
        Log.w("hurry", "支付宝支付url=" + _base);

        Request request = new Request.Builder().url(_url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure----");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();// 返回结果
                Log.w("hurry", "返回：" + result);
                try {
                    JSONObject _json = new JSONObject(result);
                    if (_json.getInt("code") == 200) {
                        signOrder = _json.getString("result");
                        Log.w("hurry", "支付宝服务端返回：" + signOrder);
                        // 111 means the signed order string is ready; 222 means the server refused
                        // to sign.
                        handler.sendEmptyMessage(111);
                    } else {
                        handler.sendEmptyMessage(222);// 服务端签名失败
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooses the client IP by network type: "gprs" uses the local interface address, and anything
     * else uses the Wi-Fi address. For example, order "A1" on Wi-Fi gives "?clientIp=<wifi
     * ip>&orderCode=A1".
     */
    private String initParams() {
        return "?clientIp="
                + (MyTools.getNetype(this).equals("gprs") ? MyTools.getLocalIpAddress() : MyTools
                .getWifiAddress(this)) + "&orderCode=" + orderCode;
    }

    /**
     * Copies signOrder into a final local for the runnable. PayTask.pay blocks until the payment
     * flow ends, so it runs on its own thread and reports back only through the handler as message
     * 1.
     */
    private void pay() {
        final String payInfo = signOrder;

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay;
                Log.w("hurry", "调用支付接口，获取支付结果");
                alipay = new PayTask(AddAlipay_Activity.this);
                Log.w("hurry", "调用支付接口，获取支付结果1");
                String result = alipay.pay(payInfo, true);
                Log.w("hurry", "调用支付接口，获取支付结果:" + result);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void postUI(Message msg) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        switch (msg.what) {
            case 1:
                btnPay.setClickable(true);

                MyTools.closeDialog(dialog);
                Log.w("hurry", "支付结果获取");
                // PayResult parses the SDK result string; only its resultStatus decides which
                // branch runs.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();// resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {// 支付成功

                    // The new balance is MyTools.add applied to the cached balance string and the
                    // paid amount, stored back as a string under the same key.
                    SharedPreferences shared = getSharedPreferences("shared_iqdod", MODE_PRIVATE);
                    String savedBalance = shared.getString("balance", "");
                    double balance = Double.valueOf(savedBalance);
                    shared.edit().putString("balance", "" + MyTools.add(balance, amount)).apply();

                    Intent intent = new Intent(this, BindAlipayOk_Activity.class);
                    // The extra "account" carries the paid amount as a double.
                    intent.putExtra("account", amount);
                    startActivity(intent);
                    // The pay screen finishes so that Back from the confirmation screen does not
                    // return to it.
                    finish();
                } else {
                    // "8000"：支付结果确认中
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.equals(resultStatus, "6001")) {// "6001"：用户中途取消
                        Toast.makeText(this, "操作已取消", Toast.LENGTH_SHORT).show();

                    } else {// 其他值判断为支付失败
                        Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 111:
                btnPay.setClickable(true);
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Message 111 starts the SDK payment with the signed string stored earlier.
                pay();
                break;
            case 222:
                btnPay.setClickable(true);
                MyTools.closeDialog(dialog);
                MyTools.doToastLong(this, "支付宝服务端验证成失败！");
                break;

            default:
                break;
        }
    }

    /**
     * Lazily creates one non-cancelable ProgressDialog and reuses it. postUI dismisses it and sets
     * the field to null, so the next call builds a fresh one.
     */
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
        // Analytics are reported only above API 21; onResume uses the same check, so the pause and
        // resume calls stay paired.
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
        // Drops pending messages, including a late payment result, once the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static with a weak reference, so a payment thread or network callback still running does not
     * keep the finished activity alive; messages that arrive after it is collected are ignored.
     */
    private static class MyHandler extends Handler {

        private WeakReference<AddAlipay_Activity> mActivity;

        MyHandler(AddAlipay_Activity activity) {
            mActivity = new WeakReference<AddAlipay_Activity>(activity);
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
