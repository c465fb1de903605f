/*
 * Shows and maintains a store's route list, kept both in the local SQLite table
 * table_store_route_list and on the server, and can publish the whole store. On creation it either
 * reads the cached list or downloads it with OkHttp. Network callbacks post message codes to a
 * static weak-reference Handler, so postUI touches views on the main thread. Add, edit, delete and
 * official-recommendation results come back through onActivityResult (edit taps can also arrive by
 * broadcast); each one changes mInfos, refreshes the adapter and rewrites the table. doPublish
 * gathers store fields from SQLite, service fields from SharedPreferences and the route ids, then
 * posts one JSON object.
 */
package com.mimenix.fragment.store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.WayManger_RecyclerAdapter;
import com.mimenix.info.RouteInfo;
import com.mimenix.info.ServiceInfo;
import com.mimenix.tools.DBTools;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.dialog.MyProgressDailog;
import com.mimenix.tools.UrlTools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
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

/**
 * 发布门店信息页面-线路管理  Fragment
 */
public class WayManager_Frag extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initViews looks up its children here, so it must be
     * assigned first.
     */
    private View mView;
    private RecyclerView listWay;            //线路列表
    private BroadcastReceiver receiver;
    private Dialog animDialog = null;         //数据加载对话框
    /**
     * The single list behind the adapter. Edits are made in place, followed by
     * notifyDataSetChanged, and the DB table is rewritten to mirror its order.
     */
    private List<RouteInfo> mInfos;           //导游线路列表
    /**
     * Shared client taken from the application object, used for both the route download and the
     * publish request.
     */
    private OkHttpClient client;
    /**
     * Non-cancelable progress dialog shown while publishing and dismissed when message 728 or 741
     * arrives.
     */
    private MyProgressDailog myDialog = null;
    private SharedPreferences shared = null;
    private SQLiteDatabase db ;
    private WayManger_RecyclerAdapter adapter = null;
    /**
     * Created at field initialisation, so it is bound to the looper of the thread that builds the
     * fragment; OkHttp callbacks post to it from background threads.
     */
    private final MyHandler handler = new MyHandler(this);

    // 门店信息(饭店信息)
    private String restTime = "";
    /**
     * Stays -1 (and the strings stay empty) unless getStoreInfo finds a row in iqdod_store_info;
     * these defaults are then sent as they are.
     */
    private int restType = -1;
    private int workState = -1;
    private String profile = "";
    private String tag = "";
    private String photo = "";
    private String video = "";

    // 服务信息  （现场服务信息）
    public int itemHours = 0;
    public int extraFee = 0;
    public int mealFee = 0;
    public int policy = 0;
    private String screenshot = "";
    private String server_city = "";
    private String server_city_code = "";
    private List<ServiceInfo> serviceInfos = null;
    private String items = "";
    /**
     * Comma-joined route ids built by getServiceInfo; for example ids 3 and 7 give "3,7".
     */
    private String routes = "";

    // 服务信息  （租车和接机服务）
    private String carFee = "";
    /**
     * Car-rental and pickup values read from preferences in getServiceInfo.
     */
    private int driveDistance = 0;
    private int pickHour = 0;
    private int pickFee = 0;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.act_way_manager, container, false);
        // Mode 0 is private mode. This file holds decorId, the first-entry flags and the service
        // settings read during publish.
        shared = getActivity().getSharedPreferences("shared_iqdod",0);
        client = ((MyApplication)getActivity().getApplication()).getClient();
        db = ((MyApplication)getActivity().getApplication()).getSqlite();

        myDialog = new MyProgressDailog();
        myDialog.setCancelable(false);
        initViews();
        initReceiver();

        // 0 means no store id has been saved.
        int _decorId = shared.getInt("decorId",0);
        Log.w("hurry","_decorId = " + _decorId);
            //没有门店id或不是第一次进入，查询本地数据
            if (_decorId == 0 || !shared.getBoolean("isFirst_wayManager", true)) {
                Log.w("hurry", "查询本地数据");
                // 直接查询本地保存的信息
                mInfos = DBTools.queryRouteListDB(db);
                // An empty local list for an existing store falls back to the server; no loading
                // animation is shown on this path.
                if (mInfos.size() == 0 && _decorId > 0) {
                    // 服务器下载本地没有的线路信息
                    getRouteList(_decorId);
                }else {
                    setListView();
                }
            }else {
                Log.w("hurry", "第一次进入");
                // 服务器下载的
                animDialog = MyTools.showAnim(getActivity(), inflater);
                getRouteList(_decorId);
                // The flag is cleared right away, before the download completes, so later entries
                // read the local table whatever the download outcome was.
                shared.edit().putBoolean("isFirst_wayManager", false).apply();
            }
        return mView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 新增线路   跳转到线路编辑页面
            case R.id.tvAdd_WayManager:
                Intent intentAdd = new Intent(getActivity(), NewEditRoute_Activity.class);
                intentAdd.putExtra("request",MyConstant.RESULT_WAY_ADD);
                // A new route takes the position after the last one, and routeId 0 marks it as not
                // yet saved.
                intentAdd.putExtra("index",mInfos.size());
                intentAdd.putExtra("routeId",0);
                startActivityForResult(intentAdd, MyConstant.RESULT_WAY_ADD);
                break;
            //添加官方推荐
            case R.id.tv_wayManager_addOfficial:
                // Request code 14 pairs with result code 14 handled in onActivityResult.
                startActivityForResult(new Intent(getActivity(), AddOfficial_Activity.class),14);
                break;
        }
    }

    private void setListView(){
            // Builds a fresh adapter on the current mInfos each time. It is called on first local
            // load, after a successful download, and whenever a result arrives before any adapter
            // exists.
            adapter = new WayManger_RecyclerAdapter(mInfos, getActivity());
            adapter.setEditRouteClickListener(new WayManger_RecyclerAdapter.EditRouteClickListener() {
                @Override
                public void onEditRouteClickListener(int index, int routeId) {
                    Intent intentEdit = new Intent(getActivity(), NewEditRoute_Activity.class);
                    intentEdit.putExtra("request",MyConstant.RESULT_WAY_LOOK);
                    intentEdit.putExtra("index",index);
                    intentEdit.putExtra("routeId",routeId);
                    startActivityForResult(intentEdit, MyConstant.RESULT_WAY_LOOK);
                }

                @Override
                public void onUpTopListener(int index) {
                    // Moves the item to the front; for example [A,B,C] with index 2 becomes
                    // [C,A,B]. The whole table is then rewritten so the stored order matches.
                    RouteInfo info = mInfos.get(index);
                    mInfos.remove(index);
                    mInfos.add(0,info);
                    //更新数据库
                    updateRouteListDB();
                    if (adapter == null) {
                        setListView();
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            listWay.setAdapter(adapter);
    }

    /**
     * The receiver is registered on the host activity here and unregistered in onDestroyView, so
     * the two calls must stay paired.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w("hurry","点击线路名  onReceive");
                switch (intent.getAction()) {
                    case "waymanager_edit_way":
                        Log.w("hurry","点击线路名  onReceive 222");
                        Intent intentEdit = new Intent(getActivity(), NewEditRoute_Activity.class);
                        intentEdit.putExtra("request", MyConstant.RESULT_WAY_LOOK);
                        // Missing extras fall back to index 0 and routeId 0.
                        intentEdit.putExtra("index",intent.getIntExtra("index",0));
                        intentEdit.putExtra("routeId",intent.getIntExtra("routeId",0));
                        startActivityForResult(intentEdit, MyConstant.RESULT_WAY_LOOK);
                        break;
                }
            }
        };
        IntentFilter filter  = new IntentFilter();
        filter.addAction("waymanager_edit_way");
        //添加 “编辑” 接收器
        getActivity().registerReceiver(receiver,filter);
    }


    /**
     * 跳转回来后执行的动作
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by resultCode, not requestCode, so each child activity must return
        // one of these constants as its result code.
        switch (resultCode) {
        //新增线路返回
            case MyConstant.RESULT_WAY_ADD:
                if (data != null) {
                    // The returned route is read as a Serializable extra under "data".
                    RouteInfo info = (RouteInfo) data.getSerializableExtra("data");
                    mInfos.add(info); //更新UI列表
                    Log.w("hurry","mInfos.size = " + mInfos.size());
                    if (adapter == null) {
                        setListView();
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    //更新数据库
                    DBTools.saveRouteListDB(db, info.getRouteId(), info.getRouteName());
                    MyTools.showSnackShort(listWay, "保存成功！");
                }
                break;
            //编辑线路列表返回
            case MyConstant.RESULT_WAY_LOOK:
                if (data != null) {
                    // Replaces the entry at the returned index (default 0) with the edited route.
                    mInfos.set(data.getIntExtra("index", 0), (RouteInfo) data.getSerializableExtra("data"));
                    if (adapter == null) {
                        setListView();
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    //更新数据库
                    updateRouteListDB();
                    MyTools.showSnackShort(listWay, "保存成功！");
                }
                break;
            //添加官方推荐
            case 14:
                if (data != null) {
                    // Appends every returned route at the end of the list.
                    mInfos.addAll((List<RouteInfo>) data.getSerializableExtra("data"));
                    if (adapter == null) {
                        setListView();
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    //更新数据库
                    updateRouteListDB();
                }
                // Logged whether or not any data came back.
                Log.w("hurry","添加官方推荐线路");
                break;
                //删除线路
            case MyConstant.RESULT_WAY_DEL:
                // Removes the list entry by position and the table row by routeId, both taken from
                // the returned extras.
                int _index = data.getIntExtra("index", -1);
                int _routeId = data.getIntExtra("routeId", 0);
                mInfos.remove(_index);
                db.execSQL("delete from table_store_route_list where routeId = " + _routeId);
                Log.w("hurry","删除路线:" + _index);
                if (adapter == null) {
                    setListView();
                }else {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    // 更新路线列表数据库（删除原来的，添加新的）
    private void updateRouteListDB() {
        // An empty where clause adds no WHERE, so every row is removed; the count is only logged.
        // Rows are then re-inserted in list order.
        int dels = db.delete("table_store_route_list", "", null);
        Log.w("hurry","删除路线数：" + dels);

        for (int i = 0; i < mInfos.size(); i++) {
            DBTools.saveRouteListDB(db, mInfos.get(i).getRouteId(), mInfos.get(i).getRouteName());
        }
    }

    /**
     * 发布线路信息
     */
    private void doPublish() {
        // At least one route is required; returning here also keeps getServiceInfo from joining an
        // empty id list.
        if (mInfos.size() == 0) {
            MyTools.doToastShort(getActivity(),"请至少添加一条线路");
            return;
        }
        myDialog.show(getFragmentManager(),"publish_store");
        // Database and preferences are fetched again before reading store and service data.
        db = ((MyApplication)getActivity().getApplication()).getSqlite();
        shared = getActivity().getSharedPreferences("shared_iqdod", 0);
        // 获取一个门店（饭店）信息
        getStoreInfo();
        //获取服务（现场服务）信息
        getServiceInfo();
        Log.w("hurry", "服务信息列表：" + items);
        Log.w("hurry", " 线路信息列表：" + routes);

        //门店id，没有保存时为-1
        int _decorId = shared.getInt("decorId",-1);


        String url = UrlTools.publish_store_new;
        JSONObject object = new JSONObject();
        try {
            object.put("carFee", carFee);
            object.put("decorId", _decorId +"");
            object.put("driveDistance", driveDistance);
            object.put("extraFee", extraFee);
            object.put("guideId", MyTools.getGuideId(getActivity()));
            object.put("itemHours", itemHours);
            object.put("items", items);
            object.put("mealFee", mealFee);
            object.put("photo", photo);
            object.put("policy", policy);
            object.put("profile", profile);
            object.put("restTime", restTime);
            object.put("restType", restType);
            object.put("routes", routes);
            object.put("screenshot", screenshot);
            object.put("serveCityName", server_city);
            object.put("serveCityCode", server_city_code);
            object.put("tag", tag);
            object.put("token", MyTools.getToken(getActivity()));
            object.put("video", video);
            object.put("workState", workState);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.w("hurry","screenshot="+screenshot);

        postJson(url, object.toString());
    }



    public void postJson(String url,String json) {
        // Posts the JSON body. The callbacks run on an OkHttp thread and report back only through
        // handler: 728 for success, 741 for failure, with the server text in obj when there is
        // one.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "发布失败 ：" + e.getMessage());
                handler.sendEmptyMessage(741);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is stored before parsing.
                String result = response.body().string();
                Log.w("hurry", "onResponse ："+result);
                try {
                    JSONObject objResult = new JSONObject(result);
                    // Only code 200 counts as success; haveStore is written from this background
                    // thread before 728 is sent.
                    if (objResult.getInt("code") == 200) {
                        Log.w("hurry", "发布成功");

                        shared.edit().putBoolean("haveStore", true).apply();
                        handler.sendEmptyMessage(728);
                    }else {
                        Message msg = new Message();
                        // The server's message becomes msg.obj. Empty messages sent elsewhere
                        // leave obj null, and postUI then shows a generic network error.
                        msg.obj = objResult.getString("message");
                        msg.what = 741;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(741);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取门店信息
     */
    private void getStoreInfo() {
        // Every row is read and each one overwrites the fields, so the last row wins; an empty
        // table leaves the defaults.
        String sql = "select * from iqdod_store_info";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                restTime = cursor.getString(cursor.getColumnIndex("restTime"));
                restType = cursor.getInt(cursor.getColumnIndex("restType"));
                workState = cursor.getInt(cursor.getColumnIndex("workState"));
                profile = cursor.getString(cursor.getColumnIndex("profile"));
                tag = cursor.getString(cursor.getColumnIndex("tag"));
                photo = cursor.getString(cursor.getColumnIndex("photo"));
                video = cursor.getString(cursor.getColumnIndex("video"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取服务信息
     */
    private void getServiceInfo() {
        // 从本地拿现场信息出来
        itemHours = shared.getInt("itemHours", 0);
        extraFee = shared.getInt("extraFee", 0);
        mealFee = shared.getInt("mealFee", 0);
        policy = shared.getInt("policy", 0);
        screenshot = shared.getString("screenshot", "");
        server_city = shared.getString("server_city","");
        server_city_code = shared.getString("server_city_code","");
        Log.w("hurry","server_city_code="+server_city_code+"  server_city ="+server_city);
        // 租车接机信息
        pickHour = shared.getInt("pickHour",0);
        pickFee = shared.getInt("pickFee",0);
        driveDistance = shared.getInt("driveDistance",0);
        carFee = shared.getString("carFee","");

        // Rebuilt on every call from all rows of iqdod_store_service.
        serviceInfos = new ArrayList<>();

        String sql = "select * from iqdod_store_service";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                ServiceInfo info = new ServiceInfo(cursor.getString(cursor.getColumnIndex("state")),//是否启用
                        cursor.getString(cursor.getColumnIndex("itemPic")),                 //服务图片
                        cursor.getInt(cursor.getColumnIndex("itemFee")),                    //服务价格
                        cursor.getInt(cursor.getColumnIndex("itemId")),                     //服务id
                        cursor.getInt(cursor.getColumnIndex("itemSit")),                    //服务位置
                        cursor.getInt(cursor.getColumnIndex("itemType")),                   //服务类型
                        cursor.getInt(cursor.getColumnIndex("sort")),                       //排序
                        cursor.getString(cursor.getColumnIndex("itemModel")),               //服务模式
                        cursor.getString(cursor.getColumnIndex("itemSpace")),               //日期
                        cursor.getString(cursor.getColumnIndex("otherDesc")),               //其他服务描述
                        cursor.getString(cursor.getColumnIndex("otherPlay")),               //其他游玩
                        cursor.getInt(cursor.getColumnIndex("otherDay")),                   //天数、时长
                        cursor.getString(cursor.getColumnIndex("pickPlace"))                //接送地点
                );
                Log.w("hurry","其他服务天数："+info.getOtherDay());
                serviceInfos.add(info);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 线路信息列表
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < mInfos.size(); i++) {
            buffer.append(mInfos.get(i).getRouteId() + ",");
        }
        routes = buffer.substring(0, buffer.length() - 1);

    }

    /**
     * 展示发布成功后 的提示窗
     */
    private void showSucessPop() {
        // The transparent window background lets the layout's own shape show through. The width is
        // set after show(), converting 280dp to pixels.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View _view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sure_publish, null);
        builder.setView(_view);
        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, getActivity());
        dialog.getWindow().setAttributes(params);

        TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_publish);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming closes the host activity as well as the dialog.
                getActivity().finish();
                dialog.dismiss();
            }
        });
    }

    private void initViews() {
        //添加官方推荐
        TextView tvAddOfficial = (TextView) mView.findViewById(R.id.tv_wayManager_addOfficial);
        listWay = (RecyclerView) mView.findViewById(R.id.list_add_way_main);
        MyTools.setRecyclerLin(getActivity(),listWay);

        //新增线路
        TextView tvAdd = (TextView) mView.findViewById(R.id.tvAdd_WayManager);
        tvAdd.setOnClickListener(this);

        //添加官方推荐
        tvAddOfficial.setOnClickListener(this);
    }

    /**
     * 从服务器获取线路列表
     */
    private void getRouteList(int decorId) {
        // mInfos is replaced by a new empty list before the request; the OkHttp thread fills it,
        // and NET_OK hands it to postUI.
        mInfos = new ArrayList<>();

        // decorId and the guide id/token string are appended directly to the query URL.
        String url = UrlTools.query_route_list + "?decorId=" + decorId + MyTools.guideIdAndToken(getActivity());
        Log.w("hurry", "获取导游线路列表  decorId=" + decorId);
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "获取导游线路列表  onFailure");
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry","获取导游线路列表  onResponse : " + result);
                try {
                    JSONObject objResult = new JSONObject(result);
                    if (objResult.getInt("code") == 200) {
                        JSONArray array = objResult.getJSONArray("result");
                        // An empty result sends NET_NULL and returns; no adapter is set and the
                        // list stays empty.
                        if (array.length()==0) {
                            handler.sendEmptyMessage(MyConstant.NET_NULL);
                            return;
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Each array element is mapped to a RouteInfo by Gson.
                            RouteInfo info = new Gson().fromJson(object.toString(), RouteInfo.class);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration made in initReceiver.
        getActivity().unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(false);
    }

    /**
     * 处理网络请求结果，更新界面
     */
    private void postUI(Message msg){
        // The loading animation is dismissed for every message code, including the publish
        // results.
        if (animDialog != null) {
            animDialog.dismiss();
            animDialog = null;
        }
        switch (msg.what) {
            case MyConstant.NET_FALSE:
                MyTools.showSnackLong(listWay, "获取官方推荐失败！");
                break;
            case MyConstant.NET_NULL:
                MyTools.showSnackLong(listWay, "官方推荐线路为空！");
                break;
            case MyConstant.NET_OK:
                // The downloaded list first replaces the table contents, then gets a new adapter.
                updateRouteListDB();
                setListView();
                break;
            case 741:
                if (myDialog != null) myDialog.dismiss();
                MyTools.showSnackLong(listWay, msg.obj == null ? "网络异常" : msg.obj.toString());
                break;
            case 728:
                if (myDialog != null) myDialog.dismiss();
                // Resets the first-entry flags for three screens so each one downloads again next
                // time. It also sets a static flag named for the shop-info disk cache.
                shared.edit().putBoolean("isFirst_storeInfo", true).apply();
                shared.edit().putBoolean("isFirst_wayManager", true).apply();
                shared.edit().putBoolean("isFirst_provideService", true).apply();
                MyConstant.REMOVE_DISKCACH_SHOPINFO = true;
                showSucessPop();
                break;
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive.
     */
    private static class MyHandler extends Handler{

        private WeakReference<WayManager_Frag> mFrag;

        MyHandler(WayManager_Frag frag){
            mFrag = new WeakReference<>(frag);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the fragment is collected or detached from its activity are
            // dropped, since postUI needs views and the activity.
            if (mFrag.get() == null ||mFrag.get().getActivity() == null) {
                return;
            }
            mFrag.get().postUI(msg);
        }
    }


}
