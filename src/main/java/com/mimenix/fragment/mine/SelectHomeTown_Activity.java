/*
 * Lets the user pick a hometown city from a list the server supplies, and returns the choice by
 * broadcast. getAllCity runs once from onCreate. On the OkHttp thread it parses each element of
 * result into AllCountry_Info with Gson and sends the list to postUI through MyHandler: NET_OK for
 * a non-empty list, NET_NULL for an empty one. postUI hides the progress bar, then either installs
 * a RecyclerAllCountry_Adapter whose clicks come back to onItemClick, or shows the placeholder
 * with a reason.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.RecyclerAllCountry_Adapter;
import com.mimenix.info.AllCountry_Info;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择家乡 (全球城市列表)，结果以广播 apply_guide_hometown_action 返回
 */
public class SelectHomeTown_Activity extends Activity implements View.OnClickListener,
        RecyclerAllCountry_Adapter.OnItemClick {

    private RecyclerView recyclerView;
    private ProgressBar mProgressBar;
    /**
     * The placeholder row is shown only after an empty or failed load, and holds the message in
     * tvLoadPlace.
     */
    private LinearLayout linLoadPlace;
    private TextView tvLoadPlace;

    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hometown);
        initViews();
        getAllCity();
    }

    private void initViews() {
        linLoadPlace = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvLoadPlace = (TextView) findViewById(R.id.tv_load_placeholder);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_hometown);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_hometown);
        // A layout manager must be set before the adapter arrives, or the RecyclerView lays out
        // nothing.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.ivBack_hometown).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_hometown:
                finish();
                break;
        }
    }

    /**
     * 获取 全球城市列表
     */
    private void getAllCity() {
        // Appends the user id and token string from MyTools.userIdAndToken2. The log line below
        // prints only the bare endpoint.
        String url = UrlTools.get_all_city + MyTools.userIdAndToken2(this);
        Log.w("hurry", "家乡url:" + UrlTools.get_all_city);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("code") == 200) {
                        JSONArray array = object.getJSONArray("result");
                        List<AllCountry_Info> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(new Gson().fromJson(array.getJSONObject(i).toString(), AllCountry_Info.class));
                        }
                        Message msg = new Message();
                        // An empty array is still a server success but is sent as NET_NULL. For
                        // example, result [] shows the empty-list text rather than an error.
                        msg.what = list.size() > 0 ? MyConstant.NET_OK : MyConstant.NET_NULL;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE;
                        // The server's message travels as obj and replaces the default network
                        // text in postUI.
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // Sent without obj, so the placeholder shows the generic network-failure text.
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AllCountry_Info country, int position) {
        Intent intent = new Intent("apply_guide_hometown_action");
        // Only the city name is sent; the receiver reads it from the hometown extra.
        intent.putExtra("hometown", country.getCity());
        sendBroadcast(intent);
        finish();
    }

    @SuppressWarnings("unchecked")
    private void postUI(Message msg) {
        // Hidden first for every outcome, so the spinner never stays up after a response.
        mProgressBar.setVisibility(View.GONE);
        switch (msg.what) {
            case MyConstant.NET_OK:
                // A new adapter is built for each NET_OK, over the list created in onResponse.
                RecyclerAllCountry_Adapter adapter =
                        new RecyclerAllCountry_Adapter(this, (List<AllCountry_Info>) msg.obj);
                adapter.setOnItemClick(this);
                recyclerView.setAdapter(adapter);
                break;
            case MyConstant.NET_NULL:
                linLoadPlace.setVisibility(View.VISIBLE);
                tvLoadPlace.setText("城市列表为空");
                break;
            case MyConstant.NET_FALSE:
                linLoadPlace.setVisibility(View.VISIBLE);
                tvLoadPlace.setText(msg.obj == null ? "请求失败！请检查网络" : msg.obj.toString());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops results still in the queue so postUI never runs against destroyed views.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The weak reference lets the activity be collected while a request is still pending.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SelectHomeTown_Activity> mActivity;

        MyHandler(SelectHomeTown_Activity activity) {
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
