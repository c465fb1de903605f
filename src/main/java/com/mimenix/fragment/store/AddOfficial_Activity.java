/*
 * Lists the official recommended routes and copies the ones the guide checks into the guide's own
 * routes. getOfficialList loads the list through an OkHttp callback and posts it as NET_OK; postUI
 * then replaces mInfos and fills a multiple-choice ListView with each route name and its branch
 * count. On confirm, checked positions are mapped back to mInfos, and saveRoutes posts the routes
 * one by one on a plain background thread, collecting the saved RouteInfo objects. The batch goes
 * back to the caller only if every save succeeds; the first failure stops the loop and reports
 * NET_FALSE2.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.info.NewScenicInfo;
import com.mimenix.info.NewWayInfo;
import com.mimenix.info.RouteInfo;
import com.mimenix.info.WayInfo;
import com.mimenix.info.WaySendInfo;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 官方推荐线路：选择后保存为导游自己的线路，以 resultCode 14 返回（data：ArrayList<RouteInfo>）
 */
public class AddOfficial_Activity extends Activity implements View.OnClickListener {
    private ListView listOfficial;
    /**
     * Its index order must match the ListView rows, because confirm maps checked row positions
     * straight to this list.
     */
    private List<NewWayInfo> mInfos = new ArrayList<>();
    /**
     * Created on the first onCreateDialog call and reused for later shows.
     */
    private ProgressDialog dialog;
    /**
     * Loading animation shown from onCreate until the route list request answers, either way.
     */
    private Dialog animDialog;
    private OkHttpClient client;
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_official);
        client = ((MyApplication) getApplication()).getClient();
        listOfficial = (ListView) findViewById(R.id.list_addOfficial);
        // Multiple choice mode makes getCheckedItemPositions track each row's checked state.
        listOfficial.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.ivBack_addOfficial).setOnClickListener(this);
        findViewById(R.id.tv_addOfficial_sure).setOnClickListener(this);
        animDialog = MyTools.showAnim(this, getLayoutInflater());
        getOfficialList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_addOfficial:
                finish();
                break;
            case R.id.tv_addOfficial_sure:
                List<NewWayInfo> checked = new ArrayList<>();
                SparseBooleanArray positions = listOfficial.getCheckedItemPositions();
                for (int i = 0; i < mInfos.size(); i++) {
                    // Positions never checked are absent and read as false, so only rows the user
                    // ticked are collected. For example, ticking rows 0 and 2 gives a two-route
                    // list in display order.
                    if (positions.get(i)) {
                        checked.add(mInfos.get(i));
                    }
                }
                if (checked.size() == 0) {
                    MyTools.doToastShort(this, "请选择要添加的线路");
                } else {
                    // Shows the progress dialog from onCreateDialog before saving starts; postUI
                    // closes it on either save result.
                    showDialog(1);
                    saveRoutes(checked);
                }
                break;
        }
    }

    private void getOfficialList() {
        String url = UrlTools.query_official_list + MyTools.guideIdAndToken2(this);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "官方推荐线路：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 200) {
                        JSONArray array = object.getJSONArray("result");
                        List<NewWayInfo> infos = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is parsed by Gson from its string form into NewWayInfo,
                            // whose getBranchs returns a list of scenic lists.
                            infos.add(new Gson().fromJson(array.getJSONObject(i).toString(), NewWayInfo.class));
                        }
                        // obtainMessage carries the parsed list as obj, and postUI installs it as
                        // mInfos.
                        handler.sendMessage(handler.obtainMessage(MyConstant.NET_OK, infos));
                    } else {
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                }
            }
        });
    }

    /**
     * 逐条保存为新线路（routeId 为 0），与编辑线路提交的 routeJson 相同
     */
    private void saveRoutes(final List<NewWayInfo> infos) {
        // A plain thread is used because each save runs synchronously with execute, and the loop
        // needs each answer before it moves on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<RouteInfo> routes = new ArrayList<>();
                try {
                    for (NewWayInfo way : infos) {
                        List<WayInfo> wayInfo = new ArrayList<>();
                        // Flattens the nested branch lists into one WayInfo list. The day value
                        // comes from each scenic entry, not from the outer list's index.
                        for (List<NewScenicInfo> day : way.getBranchs()) {
                            for (NewScenicInfo _info : day) {
                                // Fields not taken from the official spot are filled with empty
                                // text or 0.
                                wayInfo.add(new WayInfo(0, _info.getCityName(), _info.getScenicName(), "",
                                        _info.getScenicExp(), _info.getDay(), Integer.valueOf(_info.getScenicId()),
                                        _info.getScenicType(), 0, 0));
                            }
                        }
                        JSONObject object = new JSONObject();
                        // The route is serialized by Gson to a string, so routeJson is nested JSON
                        // text inside the outer body, alongside guideId and token.
                        object.put("routeJson", new Gson().toJson(new WaySendInfo(0, way.getRouteName(), wayInfo, way.getCover())));
                        object.put("guideId", MyTools.getGuideId(AddOfficial_Activity.this));
                        object.put("token", MyTools.getToken(AddOfficial_Activity.this));
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
                        Response response = client.newCall(new Request.Builder()
                                .url(UrlTools.save_shop_routelist).post(body).build()).execute();
                        JSONObject result = new JSONObject(response.body().string());
                        // A non-200 answer ends the whole batch and sends the server message.
                        // Routes saved earlier in the loop are not returned to the caller.
                        if (result.getInt("code") != 200) {
                            handler.sendMessage(handler.obtainMessage(MyConstant.NET_FALSE2, result.getString("message")));
                            return;
                        }
                        // The saved route from the server's answer is parsed into RouteInfo and
                        // kept in save order.
                        routes.add(new Gson().fromJson(result.getJSONObject("result").toString(), RouteInfo.class));
                    }
                    handler.sendMessage(handler.obtainMessage(MyConstant.NET_OK2, routes));
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MyConstant.NET_FALSE2);
                }
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private void postUI(Message msg) {
        switch (msg.what) {
            case MyConstant.NET_OK://推荐线路列表
                MyTools.closeDialog(animDialog);
                mInfos = (List<NewWayInfo>) msg.obj;
                List<String> names = new ArrayList<>();
                for (NewWayInfo info : mInfos) {
                    // The count is the number of branch lists; for example, a route with three
                    // lists shows as its name followed by （3天）.
                    names.add(info.getRouteName() + "（" + info.getBranchs().size() + "天）");
                }
                listOfficial.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
                break;
            case MyConstant.NET_FALSE:
                MyTools.closeDialog(animDialog);
                MyTools.doToastShort(this, "获取官方推荐失败！");
                break;
            case MyConstant.NET_OK2://添加成功
                MyTools.closeDialog(dialog);
                Intent intent = new Intent();
                // The caller reads the saved routes from the data extra when the result code is
                // 14.
                intent.putExtra("data", (ArrayList<RouteInfo>) msg.obj);
                setResult(14, intent);
                finish();
                break;
            case MyConstant.NET_FALSE2:
                MyTools.closeDialog(dialog);
                MyTools.doToastShort(this, msg.obj == null ? "添加失败,请检查网络" : msg.obj.toString());
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The same ProgressDialog is kept in the field, so postUI can close it directly through
        // closeDialog.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("正在添加..");
            dialog.setCancelable(false);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Closes the loading animation in case the list request has not answered yet.
        MyTools.closeDialog(animDialog);
    }

    /**
     * Weak reference, so neither the OkHttp callback nor the save thread keeps the activity alive.
     * Results that arrive afterwards are discarded.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AddOfficial_Activity> mActivity;

        MyHandler(AddOfficial_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddOfficial_Activity activity = mActivity.get();
            if (activity != null) {
                activity.postUI(msg);
            }
        }
    }
}
