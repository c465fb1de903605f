/*
 * Shows the platform notices for the city code cached in SharedPreferences; each notice opens in
 * H5Notify_Activity with its notice URL. getNotifyList runs once from onCreate. Its OkHttp
 * callback parses every result element into NotifyInfo, appends it to mInfos, then signals NET_OK
 * or NET_NULL depending on whether that list is non-empty. postUI, reached through MyHandler,
 * builds the adapter over mInfos itself rather than over a list carried in the message. It uses
 * tvNull for both the empty text and the failure text.
 */
package com.mimenix.fragment.shopinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.Notify_RecyclerAdapter;
import com.mimenix.info.NotifyInfo;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.webview.H5Notify_Activity;
import com.mimenix.tools.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知列表：导游所在城市的平台通知，点击打开通知详情（H5Notify_Activity，url）
 */
public class Notifycation_Activity extends Activity {
    private RecyclerView recyclerView;
    private TextView tvNull;
    /**
     * Filled by the network callback and then handed to the adapter, so this one list backs what
     * the RecyclerView shows.
     */
    private final ArrayList<NotifyInfo> mInfos = new ArrayList<>();
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_notifycation);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_notifycation);
        tvNull = (TextView) findViewById(R.id.tvNull_notifycation);
        MyTools.setRecyclerLin(this, recyclerView);
        findViewById(R.id.ivBack_notifycation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getNotifyList();
    }

    private void getNotifyList() {
        String url = UrlTools.get_notifylist + "?cityCode="
                + getSharedPreferences("shared_iqdod", MODE_PRIVATE).getString("cityCode", "")
                + MyTools.guideIdAndToken(this);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getInt("code") == 200) {
                        JSONArray array = object.getJSONArray("result");
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            mInfos.add(gson.fromJson(array.getJSONObject(i).toString(), NotifyInfo.class));
                        }
                        // Emptiness is judged on mInfos after appending. For example, three parsed
                        // notices send NET_OK, and an empty result array sends NET_NULL.
                        handler.sendEmptyMessage(mInfos.size() > 0 ? MyConstant.NET_OK : MyConstant.NET_NULL);
                    } else {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE;
                        // The server message is carried as obj and shown in tvNull instead of the
                        // net_error string.
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // Sent without obj, so tvNull falls back to the net_error string.
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                }
            }
        });
    }

    private void postUI(Message msg) {
        switch (msg.what) {
            case MyConstant.NET_OK:
                // Besides the list, the adapter also receives the screen width from
                // MyTools.getScreenWith.
                Notify_RecyclerAdapter adapter = new Notify_RecyclerAdapter(mInfos, this, MyTools.getScreenWith(this));
                adapter.setOnItemClick(new Notify_RecyclerAdapter.OnItemClick() {
                    @Override
                    public void onItemClick(NotifyInfo info, int position) {
                        // Opens the notice's URL in H5Notify_Activity under the url extra; this
                        // screen stays below it.
                        startActivity(new Intent(Notifycation_Activity.this, H5Notify_Activity.class)
                                .putExtra("url", info.getNoticeUrl()));
                    }
                });
                recyclerView.setAdapter(adapter);
                break;
            case MyConstant.NET_NULL:
                // tvNull is made visible only in the empty and failure branches, so a successful
                // load never shows it.
                tvNull.setText("暂无通知");
                tvNull.setVisibility(View.VISIBLE);
                break;
            case MyConstant.NET_FALSE:
                tvNull.setText(msg.obj == null ? getString(R.string.net_error) : msg.obj.toString());
                tvNull.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking: the onResume and onPause calls are paired so each visit to this
        // screen is counted.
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
        // Discards pending messages so a late response cannot reach postUI after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The weak reference keeps a pending request from holding the destroyed activity.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<Notifycation_Activity> mActivity;

        MyHandler(Notifycation_Activity activity) {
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
