/*
 * Shows the certification status cached in SharedPreferences and refreshes it from the server each
 * time the screen resumes. showState reads the cached reviewState and reason. getGuideApplyState
 * fetches the latest result off the main thread and hands it to postUI through MyHandler, which
 * writes the new state and comment back to the same preferences. A state of 1 opens
 * GuideMainActivity and closes this screen; any other state redraws the text.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mimenix.GuideMainActivity;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.login_regist.ApplyGuide_Activity;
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

/**
 * 当地人认证状态：审核中（reviewState 2），或未通过（0）并显示审核意见 reason；可修改资料重新提交
 * （ApplyGuide_Activity type=modify）。每次回到此界面向服务器查询最新状态，已通过（1）则进入主界面。
 */
public class Applaying_Activity extends Activity implements View.OnClickListener {
    private TextView tvState, tvReason;
    private SharedPreferences shared = null;
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_applaying);
        MyApplication.getInstance().addActivity(this);
        // Notifycation_Activity reads cityCode from this same preferences file.
        shared = getSharedPreferences("shared_iqdod", MODE_PRIVATE);
        tvState = (TextView) findViewById(R.id.tvApplaying_state);
        tvReason = (TextView) findViewById(R.id.tvApplaying_reason);
        findViewById(R.id.ivBack_applaying).setOnClickListener(this);
        findViewById(R.id.btnApplaying_modify).setOnClickListener(this);
        showState();
    }

    private void showState() {
        // Only 0 shows the rejection reason. A value of 2, 1 or a missing key falls to the pending
        // text; for example, a first launch with nothing cached shows pending.
        if (shared.getInt("reviewState", 2) == 0) {
            tvState.setText("您的当地人认证未通过审核");
            tvReason.setText("原因：" + shared.getString("reason", ""));
            tvReason.setVisibility(View.VISIBLE);
        } else {
            tvState.setText("您的认证资料正在审核中，请耐心等待");
            tvReason.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_applaying:
                finish();
                break;
            case R.id.btnApplaying_modify:
                // This activity stays in the stack, so returning from the form triggers onResume
                // and a fresh status query.
                startActivity(new Intent(this, ApplyGuide_Activity.class).putExtra("type", "modify"));
                break;
        }
    }

    private void getGuideApplyState() {
        Request request = new Request.Builder().url(UrlTools.get_guideapply_state + MyTools.guideIdAndToken2(this)).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            // A network failure leaves the cached state on screen, and the next onResume tries
            // again.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    // Non-200 responses send no message, so the screen keeps showing the cached
                    // state.
                    if (object.getInt("code") == 200) {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_OK;
                        msg.obj = object.getJSONObject("result");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void postUI(Message msg) {
        // NET_OK is the only value this screen sends; anything else is ignored.
        if (msg.what != MyConstant.NET_OK) {
            return;
        }
        try {
            JSONObject result = (JSONObject) msg.obj;
            int reviewState = result.getInt("reviewState");
            // If comment is missing, getString throws before apply runs, so neither value is
            // stored and the screen is not redrawn.
            shared.edit().putInt("reviewState", reviewState).putString("reason", result.getString("comment")).apply();
            if (reviewState == 1) {
                // CLEAR_TOP removes any activities above an existing GuideMainActivity instance in
                // the task.
                startActivity(new Intent(this, GuideMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            } else {
                showState();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Querying here rather than in onCreate rechecks the status after every return to the
        // screen, including from the modify form.
        getGuideApplyState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Removes this activity from the application's tracked list it joined in onCreate.
        MyApplication.getInstance().finishActivity(this);
    }

    private static class MyHandler extends Handler {
        private final WeakReference<Applaying_Activity> mActivity;

        MyHandler(Applaying_Activity activity) {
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
