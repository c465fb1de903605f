/*
 * Shows one route: the cover and the day and scenic counts come straight from intent extras, while
 * the title and the per-day stops are fetched by routeId. The OkHttp callback turns the branchs
 * array of arrays into one ArrayBranchs_Info per day and posts the list to a weakly-referencing
 * handler; postUI then sets the title and a fresh DaysAdapter. Each day renders as a zero-padded
 * DAY label above a multi-line list of stops.
 */
package com.mimenix.fragment.guidehome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.info.BranchsInfo;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.squareup.picasso.Picasso;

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
 * 路线详情：封面、天数与景点数，以及每天的景点
 */
public class RouteDetail_Activity extends Activity implements View.OnClickListener {

    private TextView tvTitle;
    private RecyclerView recyclerDays;
    /**
     * Written by the network callback just before NET_OK is posted, and read in postUI when that
     * message is handled.
     */
    private String routeName = "";
    /**
     * One entry per day in server order; position 0 becomes DAY01.
     */
    private List<ArrayBranchs_Info> dayInfos = new ArrayList<>();  //每天的景点
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_route_detail);

        int routeId = getIntent().getIntExtra("routeId", 0);
        int days = getIntent().getIntExtra("days", 0);
        int scenics = getIntent().getIntExtra("scenics", 0);
        String cover = getIntent().getStringExtra("cover");

        findViewById(R.id.ivBack_routeDetail).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle_routeDetail);
        TextView tvDesc = (TextView) findViewById(R.id.tvDesc_routeDetail);
        // Missing extras give 0; e.g. days 3 and scenics 8 show as 3天 8个景点.
        tvDesc.setText(days + "天 " + scenics + "个景点");
        ImageView ivCover = (ImageView) findViewById(R.id.ivCover_routeDetail);
        // Without a cover the layout's image stays; otherwise the MyTools.qiniu0_w_600() suffix is
        // appended and a 16:9 placeholder shows while loading.
        if (!TextUtils.isEmpty(cover)) {
            Picasso.with(this).load(cover + MyTools.qiniu0_w_600()).placeholder(R.drawable.placeholder_16_9).into(ivCover);
        }
        recyclerDays = (RecyclerView) findViewById(R.id.recycler_routeDetail);
        MyTools.setRecyclerLin(this, recyclerDays);

        getRouteDetail(routeId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_routeDetail:
                finish();
                break;
        }
    }

    /**
     * 获取路线详情：branchs 为每天一组的景点
     */
    private void getRouteDetail(int routeId) {
        String url = UrlTools.get_routedetail + "?routeId=" + routeId + MyTools.guideIdAndToken(this);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "路线详情 onFailure：" + e.getMessage());
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    JSONObject object = new JSONObject(res);
                    // Only code 200 is parsed; a missing routeName or branchs key throws
                    // JSONException and ends as NET_FALSE, leaving the title unset.
                    if (object.getInt("code") == 200) {
                        JSONObject objRes = object.getJSONObject("result");
                        routeName = objRes.getString("routeName");
                        // The outer index is the day and the inner index the stop, e.g.
                        // [[a,b],[c]] gives two days with two stops and one stop.
                        JSONArray arrayDays = objRes.getJSONArray("branchs");
                        List<ArrayBranchs_Info> infos = new ArrayList<>();
                        for (int d = 0; d < arrayDays.length(); d++) {
                            JSONArray arrayDay = arrayDays.getJSONArray(d);
                            ArrayList<BranchsInfo> branchs = new ArrayList<>();
                            for (int n = 0; n < arrayDay.length(); n++) {
                                // Gson maps each stop onto BranchsInfo by field name.
                                branchs.add(new Gson().fromJson(arrayDay.getJSONObject(n).toString(), BranchsInfo.class));
                            }
                            infos.add(new ArrayBranchs_Info(branchs));
                        }
                        // The list rides in msg.obj so dayInfos is replaced only on the handler
                        // thread.
                        handler.sendMessage(handler.obtainMessage(MyConstant.NET_OK, infos));
                    } else {
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void postUI(Message msg) {
        switch (msg.what) {
            case MyConstant.NET_OK:
                tvTitle.setText(routeName);
                // Unchecked cast; only NET_OK carries the List<ArrayBranchs_Info> built in the
                // callback.
                dayInfos = (List<ArrayBranchs_Info>) msg.obj;
                recyclerDays.setAdapter(new DaysAdapter());
                break;
            case MyConstant.NET_FALSE:
                MyTools.doToastShort(this, "获取路线详情失败，请稍后重试");
                break;
        }
    }

    /**
     * Holds the activity weakly; replies for a collected activity are dropped, and onDestroy
     * clears anything still queued.
     */
    private static class MyHandler extends Handler {
        private WeakReference<RouteDetail_Activity> mActivity;

        MyHandler(RouteDetail_Activity activity) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 每天一行："DAY01" 与当天的景点（玩/吃、名称、建议游玩时间）
     */
    class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.DayHolder> {

        @Override
        public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_routedetail_day, parent, false));
        }

        @Override
        public void onBindViewHolder(DayHolder holder, int position) {
            // Labels are 1-based and padded to two digits: position 0 gives DAY01 and position 11
            // gives DAY12; from day 100 on the label simply has three digits.
            int day = position + 1;
            holder.tvDay.setText("DAY" + (day < 10 ? "0" + day : "" + day));
            StringBuilder stops = new StringBuilder();
            for (BranchsInfo branch : dayInfos.get(position).getBranchsArray()) {
                // A newline goes between stops, not after the last, so a day with no stops shows
                // empty text.
                if (stops.length() > 0) stops.append("\n");
                // scenicType 1 is labeled 玩 and every other type 吃, e.g. a type-2 stop X with
                // advise time 2h reads 吃  X  建议游玩时间:2h.
                stops.append(branch.getScenicType() == 1 ? "玩  " : "吃  ").append(branch.getScenicName());
                if (!TextUtils.isEmpty(branch.getAdviseTime())) {
                    stops.append("  建议游玩时间:").append(branch.getAdviseTime());
                }
            }
            holder.tvStops.setText(stops);
        }

        @Override
        public int getItemCount() {
            return dayInfos.size();
        }

        class DayHolder extends RecyclerView.ViewHolder {
            TextView tvDay, tvStops;

            /**
             * Caches the two text views so binding skips repeated lookups.
             */
            DayHolder(View v) {
                super(v);
                tvDay = (TextView) v.findViewById(R.id.tvItem_routeDetail_day);
                tvStops = (TextView) v.findViewById(R.id.tvItem_routeDetail_stops);
            }
        }
    }
}
