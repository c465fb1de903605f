/*
 * Lets the user build an ordered list of routes and save that order to the server. When started
 * with a positive decorId, it first fetches the existing routes over OkHttp and fills mInfos;
 * otherwise it starts with an empty list. Adding, editing and deleting happen in child activities,
 * whose results onActivityResult applies to mInfos before setListView rebuilds the list. Saving
 * joins the route ids into a comma list and posts it as JSON. Both network callbacks report
 * through MyHandler to postUI on the main thread, which hides the loading UI, shows the list or
 * the placeholder, or finishes.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.WayManger_RecyclerAdapter;
import com.mimenix.info.RouteInfo;
import com.mimenix.tools.LoadingAnimManager;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WayManager_Activity extends Activity implements
        View.OnClickListener {
    private TextView tvSave;// 添加完成
    private Dialog animDialog = null;//保存时 进度框

    private LinearLayout linNULL;// 显示tv推荐
    private RecyclerView listWay;// 线路列表
    /**
     * Created empty in initViews. Its order is the order sent on save, and its positions are the
     * "index" values passed to and returned from NewEditRoute_Activity.
     */
    private List<RouteInfo> mInfos;// 线路数据源

    private BroadcastReceiver receiver;
    private OkHttpClient client;// okhttp对象

    private WayManger_RecyclerAdapter adapter = null;// 数据适配器

    /**
     * Set to null after the first NET_OK or NET_FALSE message, so a later message cannot hide the
     * animation a second time.
     */
    private LoadingAnimManager<WayManager_Activity> loadingAnimManager;// 动画管理
    /**
     * Constructed with the Activity, so it binds to the looper of the thread creating the
     * Activity; network callbacks post here instead of touching views from OkHttp threads.
     */
    private final MyHandler handler = new MyHandler(this);
    private LinearLayout linPlaceHolder;//报错占位图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_way_manager);
        loadingAnimManager = new LoadingAnimManager<>(this);
        // Uses the client held by MyApplication rather than creating one per screen.
        client = ((MyApplication) getApplication()).getClient();

        // initViews must run before the branch below, because it creates mInfos and finds tvSave
        // and linNULL, which getRouteList and setListView use.
        initViews();
        initReceiver();

        // A missing extra gives 0, which skips the server fetch.
        int decorId = getIntent().getIntExtra("decorId", 0);//修改线路时，获取已经保存的线路信息
        if(decorId>0){
            loadingAnimManager.showAnim(true);//显示加载动画
            getRouteList(decorId);//请求
        }else{
            // With nothing to load, the list is shown at once; since mInfos is empty, the empty
            // view is visible and the save button hidden.
            loadingAnimManager.showAnim(false);
            setListView();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intentTo = null;
        switch (v.getId()) {
            // 返回
            case R.id.ivBack_wayManager:
                // Result 6 is also returned by onBackPressed and by a successful save, so the
                // caller gets the same code on every exit from this screen.
                setResult(6);
                finish();
                break;
            // 完成
            case R.id.tv_wayManager_save:
                // Disabled to stop repeated posts; doPublish re-enables it for an empty list, and
                // postUI re-enables it on message 741.
                tvSave.setClickable(false);
                doPublish();
                break;
            // 添加
            case R.id.tvAdd_WayManager:
                intentTo = new Intent(WayManager_Activity.this, NewEditRoute_Activity.class);
                intentTo.putExtra("request", MyConstant.RESULT_WAY_ADD);
                // The index equals the current size, so the new route goes at the end; with 3
                // routes it is 3.
                intentTo.putExtra("index", mInfos.size());
                intentTo.putExtra("routeId",0);
                this.startActivityForResult(intentTo, MyConstant.RESULT_WAY_ADD);
                break;
            // 获取官方推荐
            case R.id.tv_wayManager_addOfficial:
                // onActivityResult switches on resultCode, so the data is only applied if
                // AddOfficial_Activity returns result code 14.
                startActivityForResult(new Intent(this, AddOfficial_Activity.class), 14);
                break;
        }
    }

    /**
     * Builds a new adapter on every call instead of notifying the old one, and shows the save
     * button only when at least one route exists.
     */
    private void setListView() {
        if (mInfos != null && mInfos.size() > 0) {
            tvSave.setVisibility(View.VISIBLE);
            linNULL.setVisibility(View.GONE);
        } else {
            tvSave.setVisibility(View.GONE);
            linNULL.setVisibility(View.VISIBLE);
        }

        adapter = new WayManger_RecyclerAdapter(mInfos, this);
        adapter.setEditRouteClickListener(new WayManger_RecyclerAdapter.EditRouteClickListener() {
            @Override
            public void onEditRouteClickListener(int index, int routeId) {//点击编辑
                Intent intentTo = new Intent(WayManager_Activity.this, NewEditRoute_Activity.class);
                intentTo.putExtra("request", MyConstant.RESULT_WAY_LOOK);
                intentTo.putExtra("index", index);
                intentTo.putExtra("routeId", routeId);
                intentTo.putExtra("size", mInfos.size());
                startActivityForResult(intentTo, MyConstant.RESULT_WAY_LOOK);
            }

            @Override
            public void onUpTopListener(int index) {//点击置顶
                // Moves the tapped route to the front; for [A, B, C] and index 2 the list becomes
                // [C, A, B].
                RouteInfo info = mInfos.get(index);
                mInfos.remove(index);
                mInfos.add(0, info);
                // adapter is assigned before this listener can fire, so normally only the notify
                // branch runs.
                if (adapter == null) {
                    setListView();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listWay.setAdapter(adapter);
    }

    private void initReceiver() {
        // Lets another component open the edit screen by broadcasting "waymanager_edit_way" with
        // an index and a routeId. It is registered here and unregistered in onDestroy.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w("hurry", "点击线路名  onReceive");
                switch (intent.getAction()) {
                    // 修改线路
                    case "waymanager_edit_way":
                        Log.w("hurry", "点击线路名  onReceive 222");
                        Intent intentEdit = new Intent(getApplicationContext(),
                                NewEditRoute_Activity.class);
                        intentEdit.putExtra("request", MyConstant.RESULT_WAY_LOOK);
                        // Missing extras default to index 0 and routeId 0.
                        intentEdit.putExtra("index",
                                intent.getIntExtra("index", 0));
                        intentEdit.putExtra("routeId",intent.getIntExtra("routeId", 0));
                        startActivityForResult(intentEdit, MyConstant.RESULT_WAY_LOOK);
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("waymanager_edit_way");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RouteInfo info = null;
        // The branch is picked by the child's resultCode, not by the requestCode this screen used.
        switch (resultCode) {
            // 添加官方推荐
            case 14:
                if (data != null) {
                    // The routes returned from the official list are appended after the existing
                    // ones.
                    mInfos.addAll((Collection<RouteInfo>) data.getSerializableExtra("data"));
                    setListView();
                }
                Log.w("hurry", "添加官方推荐线路");
                break;
            // 创建新线路
            case MyConstant.RESULT_WAY_ADD:
                if (data != null) {
                    info = (RouteInfo) data.getSerializableExtra("data");
                    mInfos.add(info);
                    Log.w("hurry", "mInfos.size = " + mInfos.size());
                    setListView();
                    MyTools.showSnackShort(listWay, "保存成功！");
                }
                break;
            // 编辑线路
            case MyConstant.RESULT_WAY_LOOK:
                if (data != null) {
                    info = (RouteInfo) data.getSerializableExtra("data");
                    // Replaces the route in place at the returned index; a missing index falls
                    // back to position 0.
                    mInfos.set(data.getIntExtra("index", 0), info);
                    setListView();
                    MyTools.showSnackShort(listWay, "保存成功！");
                }
                break;
            // 删除线路
            case MyConstant.RESULT_WAY_DEL:
                // remove(int) removes by position, so the returned index must be a valid position
                // in mInfos.
                int index = data.getIntExtra("index", -1);
                mInfos.remove(index);
                Log.w("hurry", "删除路线:" + index);
                setListView();
                break;
        }
    }

    private void doPublish() {
        // The empty check also keeps the substring below from getting a negative end index.
        if (mInfos.size() == 0) {
            MyTools.doToastShort(getApplicationContext(), "请至少添加一条线路");
            tvSave.setClickable(true);
        } else {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < mInfos.size(); i++) {
                buffer.append(mInfos.get(i).getRouteId() + ",");
            }
            // 路线信息列表
            String routes = buffer.substring(0, buffer.length() - 1);
            Log.w("hurry", " 线路信息列表：" + routes);
            JSONObject object = new JSONObject();
            try {
                object.put("routeIds", routes);
                // The guide id and token are sent in the body alongside the ordered ids.
                object.put("guideId",MyTools.getGuideId(this));
                object.put("token", MyTools.getToken(this));
                postJson(UrlTools.save_shop_routesort,
                        object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callbacks run on an OkHttp worker thread, so they only send message codes. The response
     * code 200 sends 728; any other code, a network failure or unparsable JSON sends 741.
     */
    public void postJson(String url, String json) {
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(741);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in a string for logging and
                // parsing.
                String string = response.body().string();
                Log.w("hurry", "onResponse ：" + string);
                try {
                    JSONObject object = new JSONObject(string);
                    int code = object.getInt("code");
                    if (code == 200) {
                        handler.sendEmptyMessage(728);
                    } else {
                        handler.sendEmptyMessage(741);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(741);
                    e.printStackTrace();
                }
            }
        });
    }

    private void showSucessPop() {
        // The dialog uses a custom layout with a transparent window background.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getApplicationContext());

        View view = getLayoutInflater().inflate(R.layout.dialog_sure_publish,
                null);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // The width is 280 dp converted to pixels and applied to the shown dialog's window.
        params.width = MyTools.dip2px(280, getApplicationContext());
        dialog.getWindow().setAttributes(params);
        TextView tvSure = (TextView) view.findViewById(R.id.tvSure_publish);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes the screen without setting a result.
                finish();
                dialog.dismiss();
            }
        });
    }

    private void initViews() {
        linPlaceHolder = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        linNULL = (LinearLayout) findViewById(R.id.lin_wayManager_null);
        TextView tvAddOfficial = (TextView) findViewById(R.id.tv_wayManager_addOfficial);
        tvSave = (TextView) findViewById(R.id.tv_wayManager_save);

        listWay = (RecyclerView) findViewById(R.id.list_add_way_main);
        MyTools.setRecyclerLin(this, listWay);
        TextView tvAdd = (TextView) findViewById(R.id.tvAdd_WayManager);
        tvAdd.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvAddOfficial.setOnClickListener(this);
        findViewById(R.id.ivBack_wayManager).setOnClickListener(this);

        // Created last, so the list exists before onCreate decides whether to fetch routes.
        mInfos = new ArrayList<>();
    }

    private void getRouteList(int decorId) {
        // guideIdAndToken is appended directly after the decorId parameter to form the rest of the
        // query string.
        String url = UrlTools.query_route_list + "?decorId=" + decorId
                + MyTools.guideIdAndToken(getApplicationContext());
        Log.w("hurry", "获取导游线路列表  decorId=" + decorId);
        final Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "获取导游线路列表  onFailure");
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "获取导游线路列表  onResponse : " + result);
                try {
                    JSONObject objResult = new JSONObject(result);
                    int code = objResult.getInt("code");
                    if (code == 200) {
                        JSONArray array = objResult.getJSONArray("result");
                        // Each element of "result" is parsed with Gson into a RouteInfo and
                        // appended on the worker thread; the list is drawn only after NET_OK
                        // reaches postUI.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            RouteInfo info = new Gson().fromJson(
                                    object.toString(), RouteInfo.class);
                            mInfos.add(info);
                        }
                        handler.sendEmptyMessage(MyConstant.NET_OK);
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

    /**
     * Runs on the handler's thread. Any progress dialog is closed first, whichever message
     * arrives.
     */
    private void postUI(Message msg) {
        if (animDialog != null) {
            animDialog.dismiss();
            animDialog = null;
        }
        switch (msg.what) {
            case MyConstant.NET_OK://请求路线列表成功
                if (loadingAnimManager != null) {//退出动画
                    loadingAnimManager.showAnim(false);
                    loadingAnimManager = null;
                }
                setListView();
                break;
            case MyConstant.NET_FALSE://请求失败
                if (loadingAnimManager != null) {//退出动画
                    loadingAnimManager.showAnim(false);
                    loadingAnimManager = null;
                }
                // On a failed load the list is not built; only the error placeholder is shown.
                linPlaceHolder.setVisibility(View.VISIBLE);
                break;
            case 728://编辑保存成功
                MyTools.doToastShort(this, "保存成功");
                setResult(6);
                finish();
                break;
            // Re-enables save so the user can retry after a failed post.
            case 741://保存失败
                tvSave.setClickable(true);
                MyTools.doToastShort(this, "网络错误");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(6);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initReceiver.
        unregisterReceiver(receiver);
        //回收，防内存泄漏
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished Activity
     * in memory. Messages arriving after the Activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<WayManager_Activity> activityRef = null;

        MyHandler(WayManager_Activity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both checks are needed: the reference is set in the constructor, but its target may
            // already be gone.
            if (activityRef != null) {
                if (activityRef.get() != null) {
                    activityRef.get().postUI(msg);
                }
            }
        }
    }
}
