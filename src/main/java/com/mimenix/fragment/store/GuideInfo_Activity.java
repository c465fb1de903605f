/*
 * Shows one guide's profile: the guideId from the launching Intent is sent to the guide_info
 * endpoint, and the JSON reply fills the text views. The OkHttp callback runs off the main thread,
 * so it only stores the parsed GuideBasicInfo in mInfo and posts a message. The Handler then fills
 * the views or shows a toast, and without a guideId extra no request is made and the views stay as
 * laid out.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.info.GuideBasicInfo;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 导游信息
 */

public class GuideInfo_Activity extends Activity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvName;
    private TextView tvSex;
    private TextView tvAge;
    private TextView tvJob;
    private TextView tvCity;
    private TextView tvStayLong;
    private TextView tvLengvage;
    private TextView tvHomeTown;

    private OkHttpClient client = null;
    private int guideId = 0;
    private GuideBasicInfo mInfo;

    /**
     * Created during field initialisation on the thread that constructs the activity, so
     * handleMessage runs on that thread and can touch views. The NET_OK case relies on mInfo
     * having been set before the message was sent.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MyConstant.NET_OK://获得详细信息成功
                    setViews();
                    break;
                case MyConstant.NET_FALSE:
                    // A null obj falls back to a generic text, since an exception message can be
                    // null.
                    MyTools.doToastShort(GuideInfo_Activity.this,msg.obj == null ? "访问失败！" : msg.obj.toString());
                    break;
                case MyConstant.NET_NULL:
                    MyTools.doToastShort(GuideInfo_Activity.this,"暂未查询到当地人信息");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guideinfo);
        client = ((MyApplication)getApplication()).getClient();
        initViews();
        // -1 marks a missing extra, so an id of -1 can never be requested.
        guideId = getIntent().getIntExtra("guideId",-1);
        Log.w("hurry","guideId="+guideId);
        if(guideId != -1)
            getGuideInfo();
    }

    private void setViews(){
        tvName.setText(mInfo.getRealname());
        // Age is concatenated into a String because setText(int) would treat the number as a
        // string resource id.
        tvAge.setText(""+mInfo.getAge());
        tvCity.setText(mInfo.getCityName());
        tvHomeTown.setText(mInfo.getHometown());
        tvJob.setText(mInfo.getProfName());
        // Any sex value other than 1 is shown as female.
        tvSex.setText(mInfo.getSex() == 1?"男":"女");
        tvLengvage.setText(mInfo.getLanguage());
        tvStayLong.setText(mInfo.getRemainTime()+"年");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack_guideinfo:
                finish();
                break;
        }
    }

    /**
     * 获取导游详细信息
     */
    private void getGuideInfo(){
        String url = UrlTools.guide_info + "?guideId="+guideId;
        Log.w("hurry","url="+url);
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once, and either callback later runs on an OkHttp worker thread
        // rather than the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry","onFailure："+e.getMessage());
                Message msg = new Message();
                msg.what = MyConstant.NET_FALSE;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body; a reply that is not JSON or lacks code ends in
                // the JSONException branch.
                String res = response.body().string();
                Log.w("hurry","onResponse："+res);
                try {
                    JSONObject objRes = new JSONObject(res);
                    // Any code other than 200 is reported with the reply's message field; if that
                    // field is missing, getString throws and the catch reports the exception text
                    // instead.
                    if(objRes.getInt("code") ==200){
                        JSONObject objInfo = objRes.getJSONObject("result");
                        // mInfo is written on the worker thread just before NET_OK is posted, and
                        // is read only after the handler receives that message.
                        mInfo = new Gson().fromJson(objInfo.toString(), GuideBasicInfo.class);
                        handler.sendEmptyMessage(MyConstant.NET_OK);
                    }else{
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj = objRes.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.what = MyConstant.NET_FALSE;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }

            }
        });
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack_guideinfo);
        tvName = (TextView) findViewById(R.id.tv_guideinfo_name);
        tvSex = (TextView) findViewById(R.id.tv_guideinfo_sex);
        tvAge = (TextView) findViewById(R.id.tv_guideinfo_age);
        tvJob = (TextView) findViewById(R.id.tv_guideinfo_job);
        tvCity = (TextView) findViewById(R.id.tv_guideinfo_city);
        tvStayLong = (TextView) findViewById(R.id.tv_guideinfo_stayhowlong);
        tvLengvage = (TextView) findViewById(R.id.tv_guideinfo_lengvage);
        tvHomeTown = (TextView) findViewById(R.id.tv_guideinfo_hometown);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT>21) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Build.VERSION.SDK_INT>21) {
            MobclickAgent.onPause(this);
        }
    }
}
