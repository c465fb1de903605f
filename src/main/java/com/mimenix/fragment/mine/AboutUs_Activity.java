/*
 * Shows the about screen with the installed version, links to the service agreement and privacy
 * policy pages, and an on-demand update check. The check sends an asynchronous OkHttp GET with the
 * current version name. Its callback runs off the main thread, so it only posts a NET_OK2 or
 * NET_FALSE2 message to MyHandler, which forwards it to postUI on the main thread. postUI either
 * hands the download URL to UpdateManager or shows a one-button dialog. MyHandler holds the
 * activity weakly, and onDestroy drops any messages still queued.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mimenix.Agreements_Activity;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UpdateManager;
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

public class AboutUs_Activity extends Activity implements View.OnClickListener {

    /**
     * Created while the activity is being instantiated on the main thread, so the no-argument
     * Handler constructor binds it to the main looper, and postUI runs there.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout resolves its
        // attributes against it.
        MyTools.setTheme(this);
        setContentView(R.layout.act_aboutus);
        initViews();
    }

    private void initViews() {
        TextView tvVersion = (TextView) findViewById(R.id.tv_aboutus_version);
        // Puts a fixed app label in front of the version name reported by MyTools.
        tvVersion.setText("导游通" + MyTools.getVersionName(this));
        findViewById(R.id.tvAbout_checkUpdate).setOnClickListener(this);// 检查更新
        findViewById(R.id.tvAbout_privatePolicy).setOnClickListener(this);// 隐私政策
        findViewById(R.id.tvAbout_agreements).setOnClickListener(this);// 服务协议
        findViewById(R.id.ivBack_aboutus).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_aboutus:
                finish();
                break;
            case R.id.tvAbout_agreements:
                startActivity(new Intent(this, Agreements_Activity.class));
                break;
            case R.id.tvAbout_privatePolicy:
                startActivity(new Intent(this, Privacypolicy_Activity.class));
                break;
            case R.id.tvAbout_checkUpdate:
                update();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the query with appId=1 and the installed version name, for example
     * "?appId=1&version=2.3.1". A transport failure, a non-200 code and malformed JSON all end up
     * as NET_FALSE2, so the user sees the same failure dialog in each case.
     */
    private void update() {
        final String url = UrlTools.update_guide + "?appId=1&version="
                + MyTools.getVersionName(this);
        Request request = new Request.Builder().url(url).build();
        Log.w("hurry", "获取版本更新 URL：" + url);
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body and can be consumed only once, so the text
                // is kept in a local for logging and parsing.
                String result = response.body().string();// 返回结果
                Log.w("hurry", "获取版本更新 返回：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 200) {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_OK2;
                        // Only the raw "result" field is passed on; postUI parses it again on the
                        // main thread.
                        msg.obj = object.getString("result");
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(MyConstant.NET_FALSE2);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE2);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a non-cancelable information dialog from a shared layout and hides its cancel button,
     * so the confirm button is the only way to close it.
     */
    private void showPop(Context context, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View _view = LayoutInflater.from(context).inflate(R.layout.dialog_service_complete, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        _dialog.setCancelable(false);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        // The width is set after show(), once the dialog window is in place, and fixed at 280dp
        // converted to pixels for the screen density.
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280.0F, context);
        _dialog.getWindow().setAttributes(params);
        TextView tvTip = (TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail);
        tvTip.setText(text);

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
     * Runs on the main thread through MyHandler. For NET_OK2 the string must hold shouldUpdate,
     * mustUpdate and downloadUrl. When shouldUpdate is true, the URL and the mustUpdate flag go to
     * UpdateManager; otherwise the up-to-date dialog is shown. A JSONException here is only
     * printed, and no dialog appears.
     */
    private void postUI(Message msg) {
        if (msg.what == MyConstant.NET_OK2) {
            String json = msg.obj.toString();
            Log.w("hurry", "更新反馈:" + json);
            try {
                JSONObject object = new JSONObject(json);
                boolean shouldUpdate = object.getBoolean("shouldUpdate");
                boolean mustUpdate = object.getBoolean("mustUpdate");

                if (shouldUpdate) {//需要升级
                    UpdateManager manager = new UpdateManager(this, object.getString("downloadUrl"), mustUpdate);
                    manager.checkUpdate();
                } else {
                    showPop(this, "您当前已升级到最新版本!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msg.what == MyConstant.NET_FALSE2) {
            showPop(this, "获取更新信息失败，请稍后重试");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; this call and the one in onPause run at matching lifecycle
        // points.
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
        // A null token matches every entry, so all pending update messages are removed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Declared static so it holds no implicit reference to the activity. The WeakReference lets
     * the activity be collected while a request is still in flight.
     */
    private static class MyHandler extends Handler {

        private WeakReference<AboutUs_Activity> mActivity;

        MyHandler(AboutUs_Activity activity) {
            mActivity = new WeakReference<AboutUs_Activity>(activity);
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
}
