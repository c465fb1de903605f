/*
 * Builds the shop home tab: on view creation it wires eight tappable rows, loads the order-taking
 * calendar, shows the work-state label and requests the shop statistics. The calendar values
 * restTime, restType and workState live in fields filled from the local store table, or from the
 * server when that table has no row, and are sent back to the server after the calendar screen
 * returns. OkHttp callbacks run off the main thread, so each result is posted to a
 * weakly-referencing handler whose postUI updates views and the local table.
 */
package com.mimenix.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.fragment.shopinfo.RecoveryRate_Activity;
import com.mimenix.fragment.shopinfo.ShopScore_Activity;
import com.mimenix.fragment.shopinfo.Visitor_Activity;
import com.mimenix.fragment.shopinfo.Volume_Activity;
import com.mimenix.fragment.store.Calendar_Activity;
import com.mimenix.fragment.store.PublishShop_Activity;
import com.mimenix.tools.DBTools;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.OKHttpHelper;
import com.mimenix.tools.UrlTools;
import com.mimenix.webview.H5NormalProgrem_Activity;
import com.mimenix.webview.H5UseGuide_Activity;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：店铺首页（统计分析、访客、评分、成交量、回复率、编辑店铺、接单日历、使用指南、常见问题）
 */
public class Frag_ShopHome extends Fragment implements View.OnClickListener {

    private View mView;
    private TextView tvVisitor_shopHome, tvTodayVisitor_shopHome, tvScore_shopHome, tvVolume_shopHome,
            tvReplyRate_shopHome, tvState_shopHome, tvWorkState_shopHome;
    /**
     * Null until the statistics request succeeds; onClick then falls back to zero and empty extras
     * for the rate and edit screens.
     */
    private ShopDescInfo descInfo;
    // 接单日历，Calendar_Activity 保存在本地店铺表，返回后交给服务器；本地没有时从服务器的店铺取
    private String restTime = "";
    /**
     * Defaults 1 and 1 mean accepting orders all year; they stay in force when neither the local
     * table nor the server supplies values.
     */
    private int restType = 1;
    private int workState = 1;
    /**
     * Created with the fragment and bound to the looper of the thread that constructs it, which is
     * where postUI runs.
     */
    private final MyHandler handler = new MyHandler(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frag_shophome, null);
        // initViews must run first because setWorkState writes into the label it finds; when
        // readCalendar has to ask the server, this call shows the defaults and the NET_OK2 reply
        // calls setWorkState again.
        initViews();
        readCalendar();
        setWorkState();
        getShopDesc();
        return mView;
    }

    private void initViews() {
        tvVisitor_shopHome = (TextView) mView.findViewById(R.id.tvVisitor_shopHome);
        tvTodayVisitor_shopHome = (TextView) mView.findViewById(R.id.tvTodayVisitor_shopHome);
        tvScore_shopHome = (TextView) mView.findViewById(R.id.tvScore_shopHome);
        tvVolume_shopHome = (TextView) mView.findViewById(R.id.tvVolume_shopHome);
        tvReplyRate_shopHome = (TextView) mView.findViewById(R.id.tvReplyRate_shopHome);
        tvState_shopHome = (TextView) mView.findViewById(R.id.tvState_shopHome);
        tvWorkState_shopHome = (TextView) mView.findViewById(R.id.tvWorkState_shopHome);
        int[] ids = {R.id.linVisitor_shopHome, R.id.linScore_shopHome, R.id.linVolume_shopHome, R.id.linReplyRate_shopHome,
                R.id.linPublish_shopHome, R.id.linCalendar_shopHome, R.id.linUseGuide_shopHome, R.id.linNormalProblem_shopHome};
        // All eight rows share this fragment as listener, and onClick dispatches on the view id.
        for (int id : ids) {
            mView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linVisitor_shopHome://访客
                startActivity(new Intent(getActivity(), Visitor_Activity.class));
                break;
            case R.id.linScore_shopHome://评分
                startActivity(new Intent(getActivity(), ShopScore_Activity.class));
                break;
            case R.id.linVolume_shopHome://成交量
                startActivity(new Intent(getActivity(), Volume_Activity.class));
                break;
            case R.id.linReplyRate_shopHome://回复率
                Intent intentRate = new Intent(getActivity(), RecoveryRate_Activity.class);
                intentRate.putExtra("replyRate", descInfo == null ? 0 : descInfo.replyRate);
                intentRate.putExtra("replyRateDesc", descInfo == null ? "" : descInfo.replyRateDesc);
                startActivity(intentRate);
                break;
            case R.id.linPublish_shopHome://编辑店铺
                Intent intentPublish = new Intent(getActivity(), PublishShop_Activity.class);
                // Before statistics load the edit screen receives state 0 and an empty reason.
                intentPublish.putExtra("state", descInfo == null ? 0 : descInfo.state);
                intentPublish.putExtra("reason", descInfo == null ? "" : descInfo.reason);
                startActivity(intentPublish);
                break;
            case R.id.linCalendar_shopHome://接单日历
                Intent intentCalendar = new Intent(getActivity(), Calendar_Activity.class);
                intentCalendar.putExtra("restTime", restTime);
                intentCalendar.putExtra("restType", restType);
                intentCalendar.putExtra("workState", workState);
                // The current calendar values go to the editor; its reply is handled in
                // onActivityResult.
                startActivityForResult(intentCalendar, MyConstant.RESULT_CALANDER);
                break;
            case R.id.linUseGuide_shopHome://使用指南
                Intent intentGuide = new Intent(getActivity(), H5UseGuide_Activity.class);
                intentGuide.putExtra("url", UrlTools.h5_useguide);
                startActivity(intentGuide);
                break;
            case R.id.linNormalProblem_shopHome://常见问题
                startActivity(new Intent(getActivity(), H5NormalProgrem_Activity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, marks a calendar reply; the three fields are
        // replaced, the label refreshed and the values sent to the server.
        if (resultCode == MyConstant.RESULT_CALANDER && data != null) {//日历返回 0x60
            restTime = data.getStringExtra("restTime");
            // Missing int extras fall back to 1, the same defaults used everywhere else here.
            restType = data.getIntExtra("restType", 1);
            workState = data.getIntExtra("workState", 1);
            setWorkState();
            saveCalendar();
        }
    }

    /**
     * 把接单日历存到服务器的店铺（与店铺基本信息同一个保存接口），预览和游客按它显示可预订日期
     */
    private void saveCalendar() {
        // guideId and token identify the shop on the server alongside the three calendar values.
        JSONObject object = new JSONObject();
        try {
            object.put("restTime", restTime);
            object.put("restType", restType);
            object.put("workState", workState);
            object.put("guideId", MyTools.getGuideId(getActivity()));
            object.put("token", MyTools.getToken(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success needs no UI work; a failure goes through the handler as NET_FALSE2 so its toast
        // is shown from postUI.
        new OKHttpHelper<>(getActivity()).postJson(UrlTools.save_shop_baseinfo, object.toString(), new OKHttpHelper.OkHttpPostListener() {
            @Override
            public void onPostOk(String url, JSONObject response) {
            }

            @Override
            public void onPostFalse(String url, Exception e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE2);
            }
        });
    }

    /**
     * 读取本地店铺表里的休息日、休息类型与接单状态（没有时为全年无休、接单中）
     */
    private void readCalendar() {
        // Only the first row is read, and each column falls back to its default when null.
        Cursor cursor = MyApplication.getSqlite().query(MyConstant.table_store_info,
                new String[]{"restTime", "restType", "workState"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            restTime = cursor.isNull(0) ? "" : cursor.getString(0);
            restType = cursor.isNull(1) ? 1 : cursor.getInt(1);
            workState = cursor.isNull(2) ? 1 : cursor.getInt(2);
        } else {
            // No row means nothing is stored locally, so the server copy is fetched asynchronously
            // and written back through NET_OK2.
            getCalendar();
        }
        // Closed on both paths, after the values have been copied out.
        cursor.close();
    }

    /**
     * 本地店铺表还没有数据（新安装）：取服务器店铺的接单日历，存进本地店铺表
     */
    private void getCalendar() {
        // Failures and non-200 replies are ignored here, so the label keeps showing the defaults.
        String url = UrlTools.get_store_info + MyTools.guideIdAndToken2(getActivity());
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getActivity().getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getInt("code") == 200) {
                        // Passes the raw result object; field parsing and the database writes
                        // happen in postUI on the handler thread.
                        handler.obtainMessage(MyConstant.NET_OK2, object.getJSONObject("result")).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setWorkState() {
        // workState 0 overrides restType; otherwise restType 2 means workdays are closed and any
        // other value reads as all year, e.g. workState 1 with restType 2 shows accepting but not
        // on workdays.
        if (workState == 0) {
            tvWorkState_shopHome.setText("暂不接单");
        } else {
            tvWorkState_shopHome.setText(restType == 2 ? "接单中 · 工作日不接单" : "接单中 · 全年无休");
        }
    }

    /**
     * 获取统计分析
     */
    private void getShopDesc() {
        // Any network failure, non-200 code or malformed JSON ends as NET_FALSE and a
        // network-error toast.
        String url = UrlTools.query_shopdesc + MyTools.guideIdAndToken2(getActivity());
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getActivity().getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "获取统计分析 result = " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 200) {
                        // Gson fills ShopDescInfo by matching JSON keys to its field names, so
                        // renaming a field silently drops that value.
                        ShopDescInfo info = new Gson().fromJson(object.getJSONObject("result").toString(), ShopDescInfo.class);
                        handler.obtainMessage(MyConstant.NET_OK, info).sendToTarget();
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

    private void postUI(Message msg) {
        // Runs only while the fragment is attached, as MyHandler checks, so getActivity and
        // getString are usable here.
        switch (msg.what) {
            case MyConstant.NET_OK:
                descInfo = (ShopDescInfo) msg.obj;
                // Prefixing an empty string selects the String overload of setText; a bare int
                // would be taken as a resource id.
                tvVisitor_shopHome.setText("" + descInfo.totalVisitorNum);
                tvTodayVisitor_shopHome.setText("今日 " + descInfo.todayVisitorNum);
                tvScore_shopHome.setText("" + descInfo.avgScore);
                tvVolume_shopHome.setText("" + descInfo.dealNum);
                // replyRate is a whole number, e.g. 85 shows as 85%.
                tvReplyRate_shopHome.setText(descInfo.replyRate + "%");
                // State 3 shows the rejection label; every other state clears it.
                tvState_shopHome.setText(descInfo.state == 3 ? "审核不通过" : "");
                break;
            case MyConstant.NET_FALSE:
                MyTools.doToastShort(getActivity(), getString(R.string.net_error));
                break;
            case MyConstant.NET_OK2:
                JSONObject info = (JSONObject) msg.obj;
                // optString and optInt keep the readCalendar defaults when a key is missing;
                // optString then yields an empty string.
                restTime = info.optString("restTime");
                restType = info.optInt("restType", 1);
                workState = info.optInt("workState", 1);
                // The three values are saved column by column, the integers turned into strings
                // and tagged int.
                DBTools.updateStoreInfo(MyApplication.getSqlite(), "restTime", restTime, "string");
                DBTools.updateStoreInfo(MyApplication.getSqlite(), "restType", "" + restType, "int");
                DBTools.updateStoreInfo(MyApplication.getSqlite(), "workState", "" + workState, "int");
                setWorkState();
                break;
            case MyConstant.NET_FALSE2:
                MyTools.doToastShort(getActivity(), "接单日历保存失败");
                break;
        }
    }

    /**
     * Holds the fragment weakly so queued network results do not keep it alive; a message arriving
     * after it is collected or detached is dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<Frag_ShopHome> mFragment;

        MyHandler(Frag_ShopHome fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mFragment.get() != null && mFragment.get().getActivity() != null) {
                mFragment.get().postUI(msg);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending results when the view goes away, since postUI writes into views that
        // belong to it.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 统计分析（result 按字段名解析）
     */
    private static class ShopDescInfo {
        private int totalVisitorNum;
        private int todayVisitorNum;
        /**
         * Shown as Java formats a double, e.g. 4.5, with no rounding applied here.
         */
        private double avgScore;
        private int dealNum;
        private int replyRate;
        private String replyRateDesc;
        private int state;//3 审核不通过
        private String reason;
    }
}
