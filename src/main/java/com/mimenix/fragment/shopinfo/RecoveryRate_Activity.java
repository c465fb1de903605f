/*
 * Shows a reply rate, passed in through the launching intent, as a round progress bar that fills
 * from zero up to that rate, with a description below it. onCreate reads the extras, binds the
 * views and starts loadProgress. loadProgress reschedules itself every 20 ms on the activity's
 * handler, and each step sends a message that postUI turns into a bar update. onDestroy empties
 * the handler queue, which ends the loop.
 */
package com.mimenix.fragment.shopinfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.views.CustomRoundProgressbar;

import java.lang.ref.WeakReference;

/**
 * ---------------------------------
 * 描述 ：回复率
 */
public class RecoveryRate_Activity extends Activity {

    private int recoveryRate;

    private CustomRoundProgressbar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_recoveryrate);

        // Defaults to 0 when the extra is missing, and a rate of 0 makes loadProgress return
        // without animating.
        recoveryRate = getIntent().getIntExtra("replyRate", 0);
        Log.w("hurry", "recoveryRate = " + recoveryRate);
        String replyRateDesc = getIntent().getStringExtra("replyRateDesc");

        initViews(replyRateDesc);

        loadProgress();
    }

    /**
     * 初始化View
     */
    private void initViews(String desc) {

        progressbar = (CustomRoundProgressbar) findViewById(R.id.progressBar_recoveryRate);
        TextView tvDesc = (TextView) findViewById(R.id.tv_recoveryRate_desc);

        // The description must be non-null here. Each '&' becomes a blank line, and '&' has no
        // special meaning in a regex, so replaceAll matches it literally.
        tvDesc.setText(desc.replaceAll("&","\n\n"));

        //返回
        findViewById(R.id.ivBack_recoveryRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private final int LOAD_PROGRESS = 1;
    /**
     * Runs from 0 to 100, so after 100 steps of 20 ms (about two seconds) the bar shows the full
     * rate.
     */
    private int progress =  0;//当前进度;
    private void loadProgress() {
        if(recoveryRate == 0){
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress++;
                handler.sendEmptyMessage(LOAD_PROGRESS);
                if (progress < 100) {
                    // 循环
                    loadProgress();
                }
            }
        }, 20);
    }

    private void postUI(Message msg) {
        switch (msg.what) {
            case LOAD_PROGRESS:
                // Integer scaling of the rate by the step: rate 80 at step 50 gives 80*50/100 =
                // 40, and step 100 gives exactly 80.
                progressbar.setProgress(recoveryRate * progress / 100);
                break;
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so its messages and delayed
     * runnables run there. It holds the activity only weakly, so queued messages don't keep a
     * finished activity reachable.
     */
    private final MyHandler handler = new MyHandler(this);

    private static class MyHandler extends Handler {

        private WeakReference<RecoveryRate_Activity> mActivity;

        MyHandler(RecoveryRate_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 更新UI
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending runnable and any queued messages, which stops the self-rescheduling
        // loop.
        handler.removeCallbacksAndMessages(null);
    }
}
