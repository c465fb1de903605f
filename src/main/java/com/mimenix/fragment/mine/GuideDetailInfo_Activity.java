/*
 * Loads the current guide's basic profile once in onCreate and fills eight text views with it.
 * getGuideInfo queries the server by guide id on an OkHttp background thread. It parses the result
 * object with Gson into GuideBasicInfo and posts it through MyHandler, so postUI touches views
 * only on the main thread. Failures, non-200 codes and bad JSON all arrive as NET_FALSE, carrying
 * the server message when there is one.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.info.GuideBasicInfo;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本信息：当前导游自己的基本资料
 */
public class GuideDetailInfo_Activity extends Activity {
    private TextView tvName, tvSex, tvAge, tvJob, tvCity, tvStayLong, tvLengvage, tvHomeTown;
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide_detailinfo);
        tvName = (TextView) findViewById(R.id.tv_guideDetailInfo_name);
        tvSex = (TextView) findViewById(R.id.tv_guideDetailInfo_sex);
        tvAge = (TextView) findViewById(R.id.tv_guideDetailInfo_age);
        tvJob = (TextView) findViewById(R.id.tv_guideDetailInfo_job);
        tvCity = (TextView) findViewById(R.id.tv_guideDetailInfo_city);
        tvStayLong = (TextView) findViewById(R.id.tv_guideDetailInfo_stayhowlong);
        tvLengvage = (TextView) findViewById(R.id.tv_guideDetailInfo_lengvage);
        tvHomeTown = (TextView) findViewById(R.id.tv_guideDetailInfo_hometown);
        findViewById(R.id.ivBack_guideDetailInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getGuideInfo();
    }

    private void getGuideInfo() {
        // Only the guide id is sent here; no token is appended.
        String url = UrlTools.guide_info + "?guideId=" + MyTools.getGuideId(this);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "基本信息 onResponse：" + res);
                // Built before parsing, so each branch only sets what and obj and a single send
                // follows.
                Message msg = new Message();
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("code") == 200) {
                        msg.what = MyConstant.NET_OK;
                        // The result object is turned back into a string and parsed by Gson, so
                        // the JSON field names must match GuideBasicInfo's fields.
                        msg.obj = new Gson().fromJson(object.getJSONObject("result").toString(), GuideBasicInfo.class);
                    } else {
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj = object.getString("message");
                    }
                } catch (JSONException e) {
                    // No obj on parse errors, so postUI shows its generic fetch-failed toast.
                    msg.what = MyConstant.NET_FALSE;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        });
    }

    private void postUI(Message msg) {
        switch (msg.what) {
            case MyConstant.NET_OK:
                GuideBasicInfo info = (GuideBasicInfo) msg.obj;
                tvName.setText(info.getRealname());
                // Any sex value other than 1 shows as female.
                tvSex.setText(info.getSex() == 1 ? "男" : "女");
                // Concatenating with an empty string turns the numeric age into text. Passing the
                // int directly would make setText treat it as a resource id.
                tvAge.setText("" + info.getAge());
                tvJob.setText(info.getProfName());
                tvCity.setText(info.getCityName());
                // Appends the year unit; for example, a remainTime of 3 shows 3年.
                tvStayLong.setText(info.getRemainTime() + "年");
                tvLengvage.setText(info.getLanguage());
                tvHomeTown.setText(info.getHometown());
                break;
            case MyConstant.NET_FALSE:
                MyTools.doToastShort(this, msg.obj == null ? "获取信息失败，请稍后重试" : msg.obj.toString());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued messages so a late response does not update the views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the activity weakly so the pending request does not keep it alive. Results are dropped
     * once the activity is gone.
     */
    private static class MyHandler extends Handler {
        private WeakReference<GuideDetailInfo_Activity> mActivity;

        MyHandler(GuideDetailInfo_Activity activity) {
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
