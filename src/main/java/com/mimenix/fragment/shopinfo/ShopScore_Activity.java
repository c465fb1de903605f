/*
 * Shows a shop's rating summary: an average score with stars, an excellent-average score, a rank,
 * a rater count and one bar per star level. queryShopScore fetches the data with OkHttp off the
 * main thread, parses the result object into ShopScoreInfo and sends NET_OK. The handler's postUI
 * then calls setViews, which fills the count texts and starts loadProgress. loadProgress steps the
 * static tick from 1 to 100 every 20 ms, and each step's LOAD_PROGRESS message makes postUI draw
 * every figure scaled by tick/100, so the numbers count up to their final values.
 */
package com.mimenix.fragment.shopinfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.views.StarView;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ---------------------------------
 * 描述 ：评分界面
 */
public class ShopScore_Activity extends Activity {

    private StarView starView;
    private TextView tvScore;
    private TextView tvGoodScore;
    private TextView tvOrder;
    private TextView tvManNum;

    private TextView tvStar1;
    private TextView tvStar2;
    private TextView tvStar3;
    private TextView tvStar4;
    private TextView tvStar5;

    private ProgressBar progress1;
    private ProgressBar progress2;
    private ProgressBar progress3;
    private ProgressBar progress4;
    private ProgressBar progress5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_shopscore);

        tick = 0;//因为这里的变量 tick 是static，而 activity 可能会重启，所以要在这里设置 tick = 0；

        initViews();
        queryShopScore();
    }

    /**
     * Written on the OkHttp callback thread before NET_OK is sent, and read after that only while
     * handling messages on the main thread.
     */
    private ShopScoreInfo scoreInfo;

    private void setViews(){
        if(scoreInfo!=null){
            int numOfFive = scoreInfo.getFiveStarNum();
            int numOfFour = scoreInfo.getFourStarNum();
            int numOfThree = scoreInfo.getThreeStarNum();
            int numOfTwo = scoreInfo.getTwoStarNum();
            int numOfOne = scoreInfo.getOneStarNum();

            // The sum of the five star counts is the divisor for the bars. The rater count shown
            // next comes separately from totalNum and plays no part in the bars.
            orderNum = numOfFive + numOfFour + numOfThree + numOfTwo + numOfOne;

            tvManNum.setText("共" + scoreInfo.getTotalNum() + "人评分");

            tvStar1.setText(numOfOne + "单");
            tvStar2.setText(numOfTwo + "单");
            tvStar3.setText(numOfThree + "单");
            tvStar4.setText(numOfFour + "单");
            tvStar5.setText(numOfFive + "单");

            // The count-up animation starts only here, so it runs only once data has arrived.
            // Without scoreInfo nothing animates.
            loadProgress();
        }
    }

    /**
     * 获取店面评分信息
     */
    private void queryShopScore() {

        String url = UrlTools.query_shopscore
                + MyTools.guideIdAndToken2(this);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication)getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // postUI has no NET_FALSE case, so a failed or rejected query leaves every view at
                // its initial value.
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // This runs on OkHttp's worker thread, so no view is touched here and every result
                // goes through the handler.
                String result = response.body().string();
                Log.w("hurry","查询店面评分信息 result = " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if(code == 200){
                        JSONObject objResult = object.getJSONObject("result");
                        Gson gson = new Gson();
                        // Gson matches the result object's keys to ShopScoreInfo's field names. A
                        // missing key leaves its field at 0.
                        scoreInfo = gson.fromJson(objResult.toString(),ShopScoreInfo.class);
                        handler.sendEmptyMessage(MyConstant.NET_OK);
                    }else{
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    private int orderNum;
    /**
     * Static, so every instance of this activity shares it. onCreate resets it to 0 before each
     * new animation.
     */
    private static int tick = 0;
    private int percent1 = 0;
    private int percent2 = 0;
    private int percent3 = 0;
    private int percent4 = 0;
    private int percent5 = 0;
    private final int LOAD_PROGRESS = 1;
    private void loadProgress() {
        tick++;
        // This only queues the message. loadProgress runs on the main thread, so postUI handles
        // the message after the percentages below are updated, and each frame draws the new
        // values.
        handler.sendEmptyMessage(LOAD_PROGRESS);

        // Guards the divisions below. With no star counts all five bars stay at 0.
        if (orderNum > 0) {
            // Bar percentage grows with the tick; e.g. 30 five-star of 60 orders at tick 50 gives
            // 50*30/60 = 25, reaching 50 at tick 100. Bar N holds the N-star share, as the text
            // labels do.
            percent1 = tick * scoreInfo.getOneStarNum() / orderNum;

            percent2 = tick * scoreInfo.getTwoStarNum() / orderNum;

            percent3 = tick * scoreInfo.getThreeStarNum() / orderNum;

            percent4 = tick * scoreInfo.getFourStarNum() / orderNum;

            percent5 = tick * scoreInfo.getFiveStarNum() / orderNum;
        }

        // Runs again 20 ms later until tick reaches 100, which gives 100 frames in about two
        // seconds. onDestroy removes any run still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                if(tick < 100) {
                    loadProgress();
                }
            }
        }, 20);
    }

    private void postUI(Message msg) {
        switch(msg.what){
            case LOAD_PROGRESS:

                // The score grows linearly with tick and is rounded half-up to one decimal:
                // avgScore 4.6 at tick 50 shows 2.3, and tick 100 shows 4.6.
                double _score = scoreInfo.getAvgScore() / 100d * tick;
                BigDecimal scoreDecimal = new BigDecimal(_score);
                double roundedScore = scoreDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                tvScore.setText(""+roundedScore);
                // The star fill uses the same scaling without rounding, so at tick 100 it equals
                // avgScore.
                starView.setStar(((float) scoreInfo.getAvgScore()/100f)* tick);

                double _goodeScore = scoreInfo.getExcellentAvgScore() / 100d * tick;
                BigDecimal goodScoreDecimal = new BigDecimal(_goodeScore);
                double roundedGoodScore = goodScoreDecimal.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
                tvGoodScore.setText(""+roundedGoodScore);

                // The rank counts up by truncation: rank 37 at tick 50 gives (int) 18.5 = 18, and
                // tick 100 gives 37.
                int _order = (int) ((tick/100d)*scoreInfo.getRank());
                tvOrder.setText(""+_order);

                progress1.setProgress(percent1);
                progress2.setProgress(percent2);
                progress3.setProgress(percent3);
                progress4.setProgress(percent4);
                progress5.setProgress(percent5);
                break;

            // Only setViews starts loadProgress, so every LOAD_PROGRESS message comes after this
            // one. That means scoreInfo is already set whenever the LOAD_PROGRESS case reads it.
            case MyConstant.NET_OK:
                setViews();
                break;
        }
    }

    private void initViews() {

        starView = (StarView) findViewById(R.id.starView_score);
        starView.setStar(0f);

        tvScore = (TextView) findViewById(R.id.tv_score_score);
        tvGoodScore = (TextView) findViewById(R.id.tv_score_goodScore);

        tvOrder = (TextView) findViewById(R.id.tv_score_order);
        tvManNum = (TextView) findViewById(R.id.tv_score_manNum);

        tvStar1 = (TextView) findViewById(R.id.tv_score_start1);
        tvStar2 = (TextView) findViewById(R.id.tv_score_start2);
        tvStar3 = (TextView) findViewById(R.id.tv_score_start3);
        tvStar4 = (TextView) findViewById(R.id.tv_score_start4);
        tvStar5 = (TextView) findViewById(R.id.tv_score_start5);

        progress1 = (ProgressBar) findViewById(R.id.progress_score_1);
        progress2 = (ProgressBar) findViewById(R.id.progress_score_2);
        progress3 = (ProgressBar) findViewById(R.id.progress_score_3);
        progress4 = (ProgressBar) findViewById(R.id.progress_score_4);
        progress5 = (ProgressBar) findViewById(R.id.progress_score_5);

        //返回
        findViewById(R.id.ivBack_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Created with the activity on the main thread, so its messages and delayed runnables run
     * there. The weak reference lets a finished activity be collected while messages are still
     * queued.
     */
    private final MyHandler handler = new MyHandler(this);

    private static class MyHandler extends Handler {

        private WeakReference<ShopScore_Activity> mActivity;

        MyHandler(ShopScore_Activity activity) {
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
        // Removes queued frames and the pending runnable, which stops the loop. The static tick
        // keeps its value until the next onCreate.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Gson fills this holder from the result object, so its field names must match the JSON keys.
     * postUI divides avgScore, excellentAvgScore and rank by 100 and multiplies them by tick. The
     * star counts feed both the labels and the bars.
     */
    private static class ShopScoreInfo{

        private int totalNum;
        private double avgScore;
        private double excellentAvgScore;
        private int rank;
        private int fiveStarNum;
        private int fourStarNum;
        private int threeStarNum;
        private int twoStarNum;
        private int oneStarNum;

        int getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }

        double getAvgScore() {
            return avgScore;
        }

        public void setAvgScore(double avgScore) {
            this.avgScore = avgScore;
        }

        double getExcellentAvgScore() {
            return excellentAvgScore;
        }

        public void setExcellentAvgScore(double excellentAvgScore) {
            this.excellentAvgScore = excellentAvgScore;
        }

        int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        int getFiveStarNum() {
            return fiveStarNum;
        }

        public void setFiveStarNum(int fiveStarNum) {
            this.fiveStarNum = fiveStarNum;
        }

        int getFourStarNum() {
            return fourStarNum;
        }

        public void setFourStarNum(int fourStarNum) {
            this.fourStarNum = fourStarNum;
        }

        int getThreeStarNum() {
            return threeStarNum;
        }

        public void setThreeStarNum(int threeStarNum) {
            this.threeStarNum = threeStarNum;
        }

        int getTwoStarNum() {
            return twoStarNum;
        }

        public void setTwoStarNum(int twoStarNum) {
            this.twoStarNum = twoStarNum;
        }

        int getOneStarNum() {
            return oneStarNum;
        }

        public void setOneStarNum(int oneStarNum) {
            this.oneStarNum = oneStarNum;
        }
    }
}
