/*
 * Edits a store's service settings: a list of service items, service hours per day, a refund
 * policy chosen from five options, a meal fee, a maximum charter distance and the car-fee tags
 * that are included. onCreate builds the views and a local broadcast receiver, then asks the
 * server for the store's saved data. The OkHttp callback stores the parsed result in fields and
 * posts a message to PostHandler, whose postUI runs on the main thread, caches the data in SQLite
 * and SharedPreferences, and fills the views. Items are added through AddService_Activity and
 * edited or removed through broadcasts, and each change rewrites the local service table from the
 * in-memory services list. Saving validates the page in getPageData, serialises the fields in
 * initSaveData and posts them, and finishes with result 6 on success.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.RecyclerService_Adapter;
import com.mimenix.info.ItemsBean;
import com.mimenix.info.ProvideServiceInfo;
import com.mimenix.info.ServiceInfo;
import com.mimenix.tools.DBTools;
import com.mimenix.tools.LoadingAnimManager;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.OKHttpHelper;
import com.mimenix.tools.views.MyGridView;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for its own widgets, so every clickable view goes through
 * onClick and is told apart there by view id.
 */
public class ServiceContent_Activity extends Activity implements View.OnClickListener {
    private EditText etDeistance, etCustom, etDinerFee;
    private RecyclerView listService;
    private LinearLayout linMealFee, linPlaceHolder;//餐费, 加载占位
    private MyGridView gridCarInclude;
    private ImageView ivNo, ivMedium, ivFlexible, ivStrict, ivVeryStrict;//退定政策选项
    private TextView tv8hour, tv10hour, tvSave;//服务时长选项, 保存
    private TextView tvNo, tvMedium, tvFlexible, tvStrict, tvVeryStrict;//退定政策

    /**
     * In-memory service list shared by the adapter, the receiver, the database rewrite and the
     * save payload. initViews creates it empty, so it is non-null from then on. Removed entries
     * stay in it with state "U".
     */
    private List<ServiceInfo> services = null;
    private List<ItemsBean> items = null;
    private RecyclerService_Adapter adapter = null;
    /**
     * Page state that setViews and setViewsLocal read back and initSaveData sends. itemHours
     * values 8 and 10 belong to the two fixed buttons, and any other positive value comes from the
     * custom field. policy runs from 1 to 5, as mapped in setSelected.
     */
    private int itemHours = 8, extraFee = 0, mealFee = 0, policy = 1;
    /**
     * Comma-separated names of the included car-fee tags, such as "A,B". setCarIncludeGrid splits
     * it to tick tags, and getPageData rebuilds it from the ticked ones.
     */
    private String carFee = "";
    private int driveDistance = 0;
    private SQLiteDatabase db = null;
    private SharedPreferences shared = null;
    private BroadcastReceiver receiver = null;
    private OkHttpClient client = null;
    private ProvideServiceInfo psInfo;
    /**
     * Set to null once the first NET_OK or NET_FALSE hides the animation, so later messages skip
     * it.
     */
    private LoadingAnimManager<ServiceContent_Activity> loadingAnimManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_provide_service);
        loadingAnimManager = new LoadingAnimManager<>(this);
        // The animation stays visible until the first network result reaches postUI.
        loadingAnimManager.showAnim(true);
        db = ((MyApplication) getApplication()).getSqlite();
        shared = getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);
        // The views and the services list must exist before the receiver or a network result can
        // touch them, so initViews runs before initReceiver and before the request.
        initViews();
        initReceiver();
        client = ((MyApplication) getApplication()).getClient();
        // decorId falls back to 0 when the caller passes none. It is the only query parameter
        // besides the guide id and token.
        int decorId = getIntent().getIntExtra("decorId", 0);
        getStoreService(decorId);
    }

    /**
     * Tags shown in the grid. They are filled from the server response, then replaced by the copy
     * that setCarIncludeGrid reads back from the table_store_carincludefee table. The grid adapter
     * and getPageData both index into this list.
     */
    private List<ProvideServiceInfo.CarFeeListBean> carIncludeInfos;//车费包含项

    /**
     * Reloads the tags from SQLite, ticks each tag whose name appears in carFee, and binds a fresh
     * adapter. Tags that carFee does not name keep the state they were read with. For example,
     * carFee "A,餐费" ticks tag A and the meal-fee tag, and it hides the separate meal-fee row
     * because the meal fee is then one of the included tags.
     */
    private void setCarIncludeGrid() {
        Log.w("hurry", "setCarIncludeGrid");
        carIncludeInfos = DBTools.queryCarincludeDB(db);
        // When no tags are stored, no adapter is set here, so the grid keeps any earlier adapter
        // or stays empty.
        if (carIncludeInfos != null && carIncludeInfos.size() > 0) {
            Log.w("hurry", "carFee = " + carFee);
            if (carFee != null && carFee.length() > 0) {
                String[] data = carFee.split(",");
                for (String aData : data) {
                    if (aData.equals("餐费")) {
                        linMealFee.setVisibility(View.GONE);
                    }
                    for (int c = 0; c < carIncludeInfos.size(); c++) {
                        if (aData.equals(carIncludeInfos.get(c).getTagName())) {
                            carIncludeInfos.get(c).setChecked(true);
                        }
                    }
                }
            }
            gridCarInclude.setAdapter(new CarIncludeAdapter());
        }
    }

    /**
     * Grid adapter over carIncludeInfos. Ticked tags are drawn white on blue and the others grey,
     * and tapping a tag flips its tick and redraws the grid.
     */
    class CarIncludeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return carIncludeInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return carIncludeInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call instead of reusing the recycled one, so
            // each row is rebuilt from the current tick state.
            view = getLayoutInflater().inflate(R.layout.item_carinclude, viewGroup, false);
            TextView tvTag = (TextView) view.findViewById(R.id.tvItem_carInclude);
            tvTag.setText(carIncludeInfos.get(i).getTagName());
            if (carIncludeInfos.get(i).isChecked()) {
                tvTag.setTextColor(getResources().getColor(R.color.white));
                tvTag.setBackgroundResource(R.drawable.text_blue);
            } else {
                tvTag.setTextColor(getResources().getColor(R.color.black_666));
                tvTag.setBackgroundResource(R.drawable.text_gray_shen);
            }
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Visibility is decided from the state before the flip. Unticking the meal-fee
                    // tag shows the meal-fee row again, and ticking it hides the row.
                    if (carIncludeInfos.get(i).getTagName().equals("餐费")) {
                        linMealFee.setVisibility(carIncludeInfos.get(i).isChecked() ? View.VISIBLE : View.GONE);
                    }
                    if (carIncludeInfos.get(i).isChecked()) {
                        carIncludeInfos.get(i).setChecked(false);
                    } else {
                        carIncludeInfos.get(i).setChecked(true);
                    }
                    // Redraws every row so the tapped tag picks up its new colours.
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    /**
     * Fills the form from the server response psInfo, and is used when the store already has saved
     * items. Only hours other than 8 and 10 go into the custom field. Writing that text fires
     * MyWather, which sets itemHours again from the text.
     */
    private void setViews() {
        itemHours = psInfo.getItemHours();
        if (itemHours != 8 && itemHours != 10 && itemHours > 0) {
            etCustom.setText(itemHours + "");
        }
        setHoursChanged(itemHours);
        etDinerFee.setText(psInfo.getMealFee() + "");
        policy = psInfo.getPolicy();
        setSelected();
        // driveDistance was already copied from psInfo in postUI before this runs.
        etDeistance.setText(driveDistance + "");
    }

    /**
     * Fills the form from the fields alone, without psInfo. Hours, meal fee and policy keep
     * whatever the fields already hold, which is 8, 0 and 1 unless something set them earlier.
     */
    private void setViewsLocal() {
        if (itemHours != 8 && itemHours != 10) {
            etCustom.setText(itemHours + "");
        }
        setHoursChanged(itemHours);
        etDinerFee.setText(mealFee + "");
        etDeistance.setText(driveDistance + "");
        setSelected();
    }

    private void setListView() {
        // A new adapter is built on each call instead of notifying the old one, so the list view
        // always wraps the current services list.
        adapter = new RecyclerService_Adapter(this, services);
        listService.setAdapter(adapter);
        Log.w("hurry", "setListView");
    }


    /**
     * 初始化广播接收，编辑删除
     */
    private void initReceiver() {
        // Receives the edit and delete broadcasts for list rows. After either change is applied,
        // the whole list is written back to SQLite.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("provide_edit_service")) {
                    // The index comes from the list row. Out-of-range indices, and extras that
                    // fail to deserialize or are not a ServiceInfo, are dropped without touching
                    // the list or the database.
                    int _index = intent.getIntExtra("index", 0);
                    if (_index < 0 || _index >= services.size()) {
                        return;
                    }
                    Object extra;
                    try {
                        extra = intent.getSerializableExtra("info");
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (!(extra instanceof ServiceInfo)) {
                        return;
                    }
                    ServiceInfo _info = (ServiceInfo) extra;
                    // An airport item (type 2) may not share its pick-up place with another active
                    // item. The entry being edited is skipped, so saving it unchanged still
                    // passes. For example, editing index 1 to place P fails if index 3 is active
                    // with P, but not if only index 1 has P.
                    for (int i = 0; i < services.size(); i++) {
                        if (services.get(i).getItemType() == 2 && _info.getItemType() == 2)
                            if (services.get(i).getState().equals("E") && i != _index)
                                if (services.get(i).getPickPlace().equals(_info.getPickPlace()))
                                {
                                    MyTools.doToastLong(getApplicationContext(), "服务编辑失败！该机场已添加");
                                    return;
                                }
                    }
                    services.set(_index, _info);
                    adapter.notifyDataSetChanged();
                } else if (intent.getAction().equals("provide_del_service")) {
                    // Deletion is soft. The state becomes "U", so the item still travels in the
                    // save payload while activeServices and the duplicate checks ignore it.
                    int _index = intent.getIntExtra("index", 0);
                    if (_index < 0 || _index >= services.size()) {
                        return;
                    }
                    ServiceInfo info = services.get(_index);
                    info.setState("U");
                    services.set(_index, info);
                    adapter.notifyDataSetChanged();
                }
                // Runs after either branch applies its change, so the table rows match services
                // index for index, including the "U" entries.
                db.delete("iqdod_store_service", "", null);//更新服务列表时，先清空旧的数据再添加，删除时将标志位改为"U"
                for (int i = 0; i < services.size(); i++) {
                    DBTools.saveService(db, services.get(i));
                }
            }
        };
        // Only these two actions are delivered, through the app-local broadcast manager. onDestroy
        // unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("provide_edit_service");
        filter.addAction("provide_del_service");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * 获取本地服务
     */
    private void getServiceInfo() {
        // Rebuilds the page from the local cache. Rows of iqdod_store_service are appended to
        // services, then the form values come from SharedPreferences with defaults of 8 hours,
        // meal fee 0, policy 1, distance 300 and four preset car-fee tags.
        String sql = "select * from iqdod_store_service";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                Log.w("hurry", "服务");
                ServiceInfo info = new ServiceInfo(
                        cursor.getString(cursor.getColumnIndex("state")),
                        cursor.getString(cursor.getColumnIndex("itemPic")),
                        cursor.getInt(cursor.getColumnIndex("itemFee")),
                        cursor.getInt(cursor.getColumnIndex("itemId")),
                        cursor.getInt(cursor.getColumnIndex("itemSit")),
                        cursor.getInt(cursor.getColumnIndex("itemType")),
                        cursor.getInt(cursor.getColumnIndex("sort")),
                        cursor.getString(cursor.getColumnIndex("itemModel")),
                        cursor.getString(cursor.getColumnIndex("itemSpace")),
                        cursor.getString(cursor.getColumnIndex("otherDesc")),
                        cursor.getString(cursor.getColumnIndex("otherPlay")),
                        cursor.getInt(cursor.getColumnIndex("otherDay")),
                        cursor.getString(cursor.getColumnIndex("pickPlace"))
                );
                services.add(info);
            }
            Log.w("hurry", "服务：" + services.size());
            // The list adapter is bound only when at least one row was read.
            if (services.size() > 0) {
                setListView();
            }
            itemHours = shared.getInt("itemHours", 8);
            extraFee = shared.getInt("extraFee", 0);
            mealFee = shared.getInt("mealFee", 0);
            policy = shared.getInt("policy", 1);
            driveDistance = shared.getInt("driveDistance", 300);
            // The same keys are written in postUI when the server returns saved items.
            carFee = shared.getString("carFee", "过桥费,高速费,停车费,过路费");
            Log.w("hurry", "本地carFee=" + carFee);
            setCarIncludeGrid();
            setViewsLocal();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 未删除（状态 "E"）的服务数；删除的服务只改为 "U"，仍在列表里
     */
    private int activeServices() {
        int count = 0;
        for (ServiceInfo info : services) {
            if (info.getState().equals("E")) count++;
        }
        return count;
    }

    /**
     * 获取界面已填数据
     */
    private boolean getPageData() {
        // The checks run in order and stop at the first failure with a toast. They require at
        // least one active item, a positive itemHours, a non-empty distance and a loaded tag list.
        // The meal fee is optional.
        if (services == null || activeServices() == 0) {
            MyTools.doToastShort(getApplicationContext(), "需至少增加一项服务");
            return false;
        } else if (itemHours <= 0) {
            MyTools.doToastShort(getApplicationContext(), "请选择服务时间");
            return false;
        } else {
            if (etDinerFee.getText().toString().length() == 0) {
                mealFee = 0;//非必填
            } else {
                String _mealfee = etDinerFee.getText().toString();
                // Decimals are truncated toward zero, so "12.7" gives 12. Text without a dot is
                // parsed as an int.
                if (_mealfee.contains(".")) {
                    double d = Double.valueOf(_mealfee);
                    mealFee = (int) d;
                } else {
                    mealFee = Integer.valueOf(etDinerFee.getText().toString());
                }
            }
            if (etDeistance.getText().toString().length() == 0) {
                MyTools.doToastShort(getApplicationContext(), "请输入包车最大里程");
                return false;
            } else
                driveDistance = Integer.valueOf(etDeistance.getText().toString());
            StringBuilder buffer = new StringBuilder("");
            // A null list means neither the server nor the database supplied tags, and the page
            // cannot build carFee.
            if (carIncludeInfos == null) {
                MyTools.doToastShort(getApplicationContext(), "数据有误，请重试");
                return false;
            }
            // Joins the ticked tag names in grid order with commas. Ticked tags A and C give
            // "A,C,", and the trailing comma is cut below to leave "A,C". No ticked tags gives an
            // empty string.
            for (int i = 0; i < carIncludeInfos.size(); i++) {
                if (carIncludeInfos.get(i).isChecked())
                    buffer.append(carIncludeInfos.get(i).getTagName()).append(",");
            }
            if (buffer.length() == 0) {
                carFee = "";
            } else
                carFee = buffer.toString().substring(0, buffer.length() - 1);
            Log.w("hurry", "carFee=" + carFee);
        }
        return true;
    }

    /**
     * Builds the save body. Gson first turns services, including the "U" entries, into a JSON
     * array string. That string is stored as a string value under "items", so the body carries
     * nested JSON text rather than a nested array. A JSONException is only logged, and the object
     * built so far is still returned.
     */
    private String initSaveData() {
        Gson gson = new GsonBuilder().create();
        String _items = gson.toJson(services);
        JSONObject object = new JSONObject();
        try {
            object.put("carFee", carFee);
            object.put("driveDistance", driveDistance);
            object.put("itemHours", itemHours);
            object.put("items", _items);
            object.put("mealFee", mealFee);
            object.put("policy", policy);
            object.put("guideId", MyTools.getGuideId(this));
            object.put("token", MyTools.getToken(this));
            object.put("appId", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * type 1 sends the store query, and any other type sends the save data appended to the save
     * URL. Both callbacks tell the two requests apart by comparing the request URL with queryUrl.
     * They post NET_OK or NET_FALSE for the query and NET_OK2 or NET_FALSE2 for the save.
     */
    private void doNetWork(int type, int id) {
        String queryUrl = UrlTools.get_store_service + "?decorId=" + id + MyTools.guideIdAndToken(getApplicationContext());
        String url = UrlTools.save_shop_servicecontent + initSaveData();
        if (type == 1) url = queryUrl;
        Log.w("hurry", "url = " + url);
        final Request requestPost = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(requestPost).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(call.request().url().toString().equals(queryUrl) ? MyConstant.NET_FALSE : MyConstant.NET_FALSE2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so fields are set here but views are touched
                // only later through the handler.
                String string = response.body().string();
                String _url = call.request().url().toString();
                Log.w("hurry", "服务内容 url:" + _url + "\n onResponse ：" + string);
                try {
                    JSONObject object = new JSONObject(string);
                    if (object.getInt("code") == 200) {
                        if (_url.equals(queryUrl)) {
                            JSONObject objResult = object.getJSONObject("result");
                            psInfo = new Gson().fromJson(objResult.toString(), ProvideServiceInfo.class);
                            items = psInfo.getItems();
                            carIncludeInfos = psInfo.getCarFeeList();
                            handler.sendEmptyMessage(MyConstant.NET_OK);
                        } else {
                            handler.sendEmptyMessage(MyConstant.NET_OK2);
                        }
                    } else
                        handler.sendEmptyMessage(call.request().url().toString().equals(queryUrl) ? MyConstant.NET_FALSE : MyConstant.NET_FALSE2);
                } catch (JSONException e) {
                    handler.sendEmptyMessage(call.request().url().toString().equals(queryUrl) ? MyConstant.NET_FALSE : MyConstant.NET_FALSE2);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server for the store's service data. The callbacks run on an OkHttp worker thread.
     * On code 200 they fill psInfo, items and carIncludeInfos and post NET_OK. A non-200 code, an
     * unparsable body or a network failure posts NET_FALSE, which shows the placeholder.
     */
    private void getStoreService(int id) {
        String _url = UrlTools.get_store_service + "?decorId=" + id + MyTools.guideIdAndToken(getApplicationContext());
        Log.w("hurry", "查询服务列表url:" + _url);
        final Request requestPost = new Request.Builder().url(_url).build();
        client.newCall(requestPost).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.w("hurry", "查询服务信息 onResponse ：" + string);
                try {
                    JSONObject object = new JSONObject(string);
                    if (object.getInt("code") == 200) {
                        JSONObject objResult = object.getJSONObject("result");
                        psInfo = new Gson().fromJson(objResult.toString(), ProvideServiceInfo.class);
                        items = psInfo.getItems();
                        carIncludeInfos = psInfo.getCarFeeList();
                        handler.sendEmptyMessage(MyConstant.NET_OK);
                    } else
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the initSaveData JSON through OKHttpHelper. The listener only forwards success or
     * failure as NET_OK2 or NET_FALSE2, and postUI then re-enables the save button.
     */
    private void saveServers() {
        OKHttpHelper<ServiceContent_Activity> http = new OKHttpHelper<>(this);
        http.postJson(UrlTools.save_shop_servicecontent, initSaveData(),
                new OKHttpHelper.OkHttpPostListener() {
                    @Override
                    public void onPostOk(String url, JSONObject result) {
                        handler.sendEmptyMessage(MyConstant.NET_OK2);
                    }

                    @Override
                    public void onPostFalse(String url, Exception e) {
                        handler.sendEmptyMessage(MyConstant.NET_FALSE2);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_serviceContent:
                finish();
                break;
            case R.id.tv_serviceContent_save:
                if (getPageData()) {
                    // The button stays disabled until NET_OK2 or NET_FALSE2 arrives, so a second
                    // tap cannot start a parallel save.
                    tvSave.setClickable(false);
                    saveServers();//向服务器保存所有数据
                }
                break;
            case R.id.tvService_service_add:
                Intent intent = new Intent(this, AddService_Activity.class);
                // sort is one past the list size, and that size still counts soft-deleted entries.
                intent.putExtra("sort", services.size() + 1);
                // Uses request code 25. onActivityResult checks for resultCode 25 and does not
                // look at the request code.
                startActivityForResult(intent, 25);
                break;
            case R.id.tvService_service_8hour:
                // The restyle runs only when the value actually changes.
                if (itemHours != 8) {
                    itemHours = 8;
                    setHoursChanged(8);
                }
                break;
            case R.id.tvService_service_10hour:
                if (itemHours != 10) {
                    itemHours = 10;
                    setHoursChanged(10);
                }
                break;
            case R.id.etService_service_hour_custom:
                Log.w("hurry", "点击 自定义服务时间");
                // Re-reads the custom field. Empty text sets itemHours to 0, which getPageData
                // rejects. Non-empty text is parsed here without a range check.
                if (etCustom.getText().toString().length() > 0) {
                    itemHours = Integer.valueOf(etCustom.getText().toString());
                    Log.w("hurry", "自定义服务时间：" + etCustom.getText().toString());
                } else
                    itemHours = 0;
                setHoursChanged(itemHours);
                break;
            // Each policy has an image target and a text target that set the same value: flexible
            // 1, medium 2, strict 3, very strict 4 and none 5.
            case R.id.ivService_service_flexible:
                if (policy != 1) {
                    policy = 1;
                    setSelected();
                }
                break;
            case R.id.tvService_service_flexible:
                if (policy != 1) {
                    policy = 1;
                    setSelected();
                }
                break;
            case R.id.ivService_service_medium:
                if (policy != 2) {
                    policy = 2;
                    setSelected();
                }
                break;
            case R.id.tvService_service_medium:
                if (policy != 2) {
                    policy = 2;
                    setSelected();
                }
                break;
            case R.id.ivService_service_strict:
                if (policy != 3) {
                    policy = 3;
                    setSelected();
                }
                break;
            case R.id.tvService_service_strict:
                if (policy != 3) {
                    policy = 3;
                    setSelected();
                }
                break;
            case R.id.ivService_service_veryStrict:
                if (policy != 4) {
                    policy = 4;
                    setSelected();
                }
                break;
            case R.id.tvService_service_veryStrict:
                if (policy != 4) {
                    policy = 4;
                    setSelected();
                }
                break;
            case R.id.ivService_service_no:
                if (policy != 5) {
                    policy = 5;
                    setSelected();
                }
                break;
            case R.id.tvService_service_no:
                if (policy != 5) {
                    policy = 5;
                    setSelected();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置 服务时间状态
     */
    private void setHoursChanged(int hour) {
        // Highlights the 8 or 10 button for those values. Any other value, including 0, highlights
        // the custom field instead. Only styling changes here, and the callers set itemHours.
        if (hour == 8) {
            tv8hour.setTextColor(getResources().getColor(R.color.white));
            tv8hour.setBackgroundColor(getResources().getColor(R.color.blue_main));
            tv10hour.setTextColor(getResources().getColor(R.color.black_title));
            tv10hour.setBackgroundColor(getResources().getColor(R.color.gray2));
            etCustom.setBackgroundResource(R.drawable.text_gray_black);
            etCustom.setTextColor(getResources().getColor(R.color.black_666));
        } else if (hour == 10) {
            tv10hour.setTextColor(getResources().getColor(R.color.white));
            tv10hour.setBackgroundColor(getResources().getColor(R.color.blue_main));
            tv8hour.setTextColor(getResources().getColor(R.color.black_title));
            tv8hour.setBackgroundColor(getResources().getColor(R.color.gray2));
            etCustom.setBackgroundResource(R.drawable.text_gray_black);
            etCustom.setTextColor(getResources().getColor(R.color.black_666));
        } else {
            tv8hour.setTextColor(getResources().getColor(R.color.black_title));
            tv8hour.setBackgroundColor(getResources().getColor(R.color.gray2));
            tv10hour.setTextColor(getResources().getColor(R.color.black_title));
            tv10hour.setBackgroundColor(getResources().getColor(R.color.gray2));
            etCustom.setBackgroundResource(R.drawable.btn_code_blue_5);
            etCustom.setTextColor(getResources().getColor(R.color.blue_main));
        }

    }

    private void setSelected() {
        // For policy 1 to 5, exactly one of the five text-and-image pairs gets the checked
        // backgrounds. Any other value leaves every background as it was.
        switch (policy) {
            case 1:
                tvFlexible.setBackgroundResource(R.drawable.tuiding_checked);
                ivFlexible.setBackgroundResource(R.drawable.radio_checked);
                tvMedium.setBackgroundResource(R.drawable.tuiding);
                ivMedium.setBackgroundResource(R.drawable.radio);
                tvStrict.setBackgroundResource(R.drawable.tuiding);
                ivStrict.setBackgroundResource(R.drawable.radio);
                tvVeryStrict.setBackgroundResource(R.drawable.tuiding);
                ivVeryStrict.setBackgroundResource(R.drawable.radio);
                tvNo.setBackgroundResource(R.drawable.tuiding);
                ivNo.setBackgroundResource(R.drawable.radio);
                break;
            case 2:
                tvFlexible.setBackgroundResource(R.drawable.tuiding);
                ivFlexible.setBackgroundResource(R.drawable.radio);
                tvMedium.setBackgroundResource(R.drawable.tuiding_checked);
                ivMedium.setBackgroundResource(R.drawable.radio_checked);
                tvStrict.setBackgroundResource(R.drawable.tuiding);
                ivStrict.setBackgroundResource(R.drawable.radio);
                tvVeryStrict.setBackgroundResource(R.drawable.tuiding);
                ivVeryStrict.setBackgroundResource(R.drawable.radio);
                tvNo.setBackgroundResource(R.drawable.tuiding);
                ivNo.setBackgroundResource(R.drawable.radio);
                break;
            case 3:
                tvFlexible.setBackgroundResource(R.drawable.tuiding);
                ivFlexible.setBackgroundResource(R.drawable.radio);
                tvMedium.setBackgroundResource(R.drawable.tuiding);
                ivMedium.setBackgroundResource(R.drawable.radio);
                tvStrict.setBackgroundResource(R.drawable.tuiding_checked);
                ivStrict.setBackgroundResource(R.drawable.radio_checked);
                tvVeryStrict.setBackgroundResource(R.drawable.tuiding);
                ivVeryStrict.setBackgroundResource(R.drawable.radio);
                tvNo.setBackgroundResource(R.drawable.tuiding);
                ivNo.setBackgroundResource(R.drawable.radio);
                break;
            case 4:
                tvFlexible.setBackgroundResource(R.drawable.tuiding);
                ivFlexible.setBackgroundResource(R.drawable.radio);
                tvMedium.setBackgroundResource(R.drawable.tuiding);
                ivMedium.setBackgroundResource(R.drawable.radio);
                tvStrict.setBackgroundResource(R.drawable.tuiding);
                ivStrict.setBackgroundResource(R.drawable.radio);
                tvVeryStrict.setBackgroundResource(R.drawable.tuiding_checked);
                ivVeryStrict.setBackgroundResource(R.drawable.radio_checked);
                tvNo.setBackgroundResource(R.drawable.tuiding);
                ivNo.setBackgroundResource(R.drawable.radio);
                break;
            case 5:
                tvFlexible.setBackgroundResource(R.drawable.tuiding);
                ivFlexible.setBackgroundResource(R.drawable.radio);
                tvMedium.setBackgroundResource(R.drawable.tuiding);
                ivMedium.setBackgroundResource(R.drawable.radio);
                tvStrict.setBackgroundResource(R.drawable.tuiding);
                ivStrict.setBackgroundResource(R.drawable.radio);
                tvVeryStrict.setBackgroundResource(R.drawable.tuiding);
                ivVeryStrict.setBackgroundResource(R.drawable.radio);
                tvNo.setBackgroundResource(R.drawable.tuiding_checked);
                ivNo.setBackgroundResource(R.drawable.radio_checked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry data and resultCode 25 are handled.
        if (data != null && resultCode == 25) {
            ServiceInfo info = (ServiceInfo) data.getSerializableExtra("info");
            // Duplicates are checked against active ("E") items only. A conflict is an airport
            // item with the same pick-up place, a second type 4 item of any kind, or a type 5 item
            // with the same otherPlay. The first conflict shows a toast and returns before
            // anything is added.
            for (int i = 0; i < services.size(); i++) {
                //判断该机场服务是否已添加
                if (services.get(i).getItemType() == 2 && info.getItemType() == 2)
                    if (services.get(i).getState().equals("E"))
                        if (services.get(i).getPickPlace().equals(info.getPickPlace()))
                        {
                            MyTools.doToastLong(getApplicationContext(), "服务新增失败！该机场已添加");
                            return;
                        }
                //判断是否陪玩徒步已添加
                if (services.get(i).getItemType() == 4 && info.getItemType() == 4 && services.get(i).getState().equals("E"))
                {
                    MyTools.doToastLong(getApplicationContext(), "陪玩徒步服务只能添加一次");
                    return;
                }
                //判断其他服务中玩法是否已添加
                if (info.getItemType() == 5 && services.get(i).getItemType() == 5 && services.get(i).getState().equals("E"))
                    if (services.get(i).getOtherPlay().equals(info.getOtherPlay()))
                    {
                        MyTools.doToastLong(getApplicationContext(), "该玩法已添加");
                        return;
                    }
            }
            MyTools.doToastShort(getApplicationContext(), "服务添加成功");
            // The new item is appended at the end, and setListView then binds a new adapter over
            // the list.
            services.add(info);
            if (services != null && services.size() > 0) {
                setListView();
            }
            // Rewrites the table from the whole list, so the cache includes the new item at its
            // list position.
            db.delete("iqdod_store_service", "", null);//更新服务列表时，先清空旧的数据再添加
            for (int i = 0; i < services.size(); i++) {
                DBTools.saveService(db, services.get(i));
            }
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // Looks up every widget, wires the shared click listener and the text watchers, paints the
        // default policy and creates the empty services list.
        linPlaceHolder = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        etDeistance = (EditText) findViewById(R.id.et_provideService_distance);
        gridCarInclude = (MyGridView) findViewById(R.id.grid_provideService_includeFee);
        gridCarInclude.setFocusable(false);

        ivFlexible = (ImageView) findViewById(R.id.ivService_service_flexible);
        ivMedium = (ImageView) findViewById(R.id.ivService_service_medium);
        ivStrict = (ImageView) findViewById(R.id.ivService_service_strict);
        ivVeryStrict = (ImageView) findViewById(R.id.ivService_service_veryStrict);
        ivNo = (ImageView) findViewById(R.id.ivService_service_no);
        tvFlexible = (TextView) findViewById(R.id.tvService_service_flexible);
        tvMedium = (TextView) findViewById(R.id.tvService_service_medium);
        tvStrict = (TextView) findViewById(R.id.tvService_service_strict);
        tvVeryStrict = (TextView) findViewById(R.id.tvService_service_veryStrict);
        tvNo = (TextView) findViewById(R.id.tvService_service_no);

        tv8hour = (TextView) findViewById(R.id.tvService_service_8hour);
        tv10hour = (TextView) findViewById(R.id.tvService_service_10hour);
        etCustom = (EditText) findViewById(R.id.etService_service_hour_custom);
        etDinerFee = (EditText) findViewById(R.id.etService_service_dinerfee);
        listService = (RecyclerView) findViewById(R.id.listService_provide);
        TextView tvNext = (TextView) findViewById(R.id.tvNext_provide_service);
        TextView tvAddService = (TextView) findViewById(R.id.tvService_service_add);
        linMealFee = (LinearLayout) findViewById(R.id.lin_provideService_dinnerFee);
        tvSave = (TextView) findViewById(R.id.tv_serviceContent_save);
        tvSave.setOnClickListener(this);
        MyTools.setRecyclerLin(getApplicationContext(), listService);
        tvAddService.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tv8hour.setOnClickListener(this);
        tv10hour.setOnClickListener(this);
        tvFlexible.setOnClickListener(this);
        tvMedium.setOnClickListener(this);
        tvStrict.setOnClickListener(this);
        tvVeryStrict.setOnClickListener(this);
        tvNo.setOnClickListener(this);
        ivFlexible.setOnClickListener(this);
        ivMedium.setOnClickListener(this);
        ivStrict.setOnClickListener(this);
        ivVeryStrict.setOnClickListener(this);
        ivNo.setOnClickListener(this);
        findViewById(R.id.ivBack_serviceContent).setOnClickListener(this);
        findViewById(R.id.tv_serviceContent_save).setOnClickListener(this);

        // Gaining focus applies the custom field at once, as a click does. Its number becomes
        // itemHours, and empty text gives 0. Losing focus changes nothing.
        etCustom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.w("hurry", "焦点改变 true");
                    if (etCustom.getText().toString().length() > 0) {
                        itemHours = Integer.valueOf(etCustom.getText().toString());
                        Log.w("hurry", "自定义服务时间：" + etCustom.getText().toString());
                    } else
                        itemHours = 0;
                    setHoursChanged(itemHours);
                } else {
                    Log.w("hurry", "焦点改变 false");
                }
            }
        });
        etCustom.setOnClickListener(this);
        // From here on, every edit of the custom field, including setText calls from setViews and
        // setViewsLocal, goes through MyWather.
        etCustom.addTextChangedListener(new MyWather());
        etDeistance.addTextChangedListener(new NotZeroInfront());//开头不能输入零
        // Paints policy 1 before any data arrives.
        setSelected();
        // Created here so the list exists before the receiver, a network result or a click uses
        // it.
        services = new ArrayList<>();
    }

    /**
     * 更新界面
     */
    private void postUI(int what) {
        // Runs on the main thread through PostHandler. NET_OK and NET_FALSE end the initial load,
        // and NET_OK2 and NET_FALSE2 end a save.
        switch (what) {
            case MyConstant.NET_OK:
                if (loadingAnimManager != null) {
                    loadingAnimManager.showAnim(false);
                    loadingAnimManager = null;
                }
                // The tag table is replaced with the server's list. The last value stored for each
                // tag is 0 when it is ticked and 1 otherwise.
                db.delete("table_store_carincludefee", "", null);
                for (int i = 0; i < carIncludeInfos.size(); i++) {
                    ProvideServiceInfo.CarFeeListBean tag = carIncludeInfos.get(i);
                    DBTools.saveCarIncludeDB(db, tag.getTagId(),
                            tag.getTagName(),
                            tag.getTagType(),
                            tag.isChecked() ? 0 : 1);
                }
                // A non-empty items list means the store has saved services, so the list, the
                // database and SharedPreferences all take the server values, and setViews reads
                // psInfo. Otherwise only carFee and driveDistance come from the server, and the
                // rest of the form keeps the field values.
                if (items != null && items.size() > 0) {
                    Log.w("hurry", "写过服务界面");
                    db.delete("iqdod_store_service", "", null);//更新服务列表时，先清空旧的数据再添加
                    for (int i = 0; i < items.size(); i++) {
                        ItemsBean item = items.get(i);
                        ServiceInfo info = new ServiceInfo(
                                item.getState(),
                                item.getItemPic(),
                                item.getItemFee(),
                                item.getItemId(),
                                item.getItemSit(),
                                item.getItemType(),
                                item.getSort(),
                                item.getItemModel(),
                                item.getItemSpace(),
                                item.getOtherDesc(),
                                item.getOtherPlay(),
                                item.getOtherDay(),
                                item.getPickPlace()
                        );
                        services.add(info);
                        DBTools.saveService(db, info);
                    }
                    carFee = psInfo.getCarFee();
                    driveDistance = psInfo.getDriveDistance();
                    // Each value is written with its own edit and apply, under the keys that
                    // getServiceInfo reads.
                    shared.edit().putInt("itemHours", psInfo.getItemHours()).apply();
                    shared.edit().putInt("extraFee", (int) psInfo.getExtraFee()).apply();
                    shared.edit().putInt("mealFee", (int) psInfo.getMealFee()).apply();
                    shared.edit().putInt("policy", psInfo.getPolicy()).apply();
                    shared.edit().putString("carFee", carFee).apply();
                    shared.edit().putInt("driveDistance", driveDistance).apply();
                    Log.w("hurry", "服务器carFee=" + carFee);
                    setListView();
                    // Must run after the tag table rewrite above, because setCarIncludeGrid reads
                    // the tags back from SQLite.
                    setCarIncludeGrid();
                    setViews();
                } else {
                    Log.w("hurry", "mei 写过服务界面");
                    carFee = psInfo.getCarFee();
                    driveDistance = psInfo.getDriveDistance();
                    setCarIncludeGrid();
                    setViewsLocal();
                }
                break;
            case MyConstant.NET_FALSE:
                if (loadingAnimManager != null) {
                    loadingAnimManager.showAnim(false);
                    loadingAnimManager = null;
                }
                // The placeholder replaces the empty form when the first load fails.
                linPlaceHolder.setVisibility(View.VISIBLE);
                MyTools.doToastShort(this, "网络有误，获取服务内容失败");
                break;
            case MyConstant.NET_OK2:
                tvSave.setClickable(true);
                MyTools.doToastShort(this, "保存成功");
                // Result code 6 tells the caller that the save went through.
                setResult(6);
                finish();
                break;
            case MyConstant.NET_FALSE2:
                tvSave.setClickable(true);
                MyTools.doToastShort(this, "保存失败");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w("hurry", "provideService _____ onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending network messages so postUI does not run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Built while the activity is constructed on the main thread, so messages from the OkHttp
     * worker threads are handled there.
     */
    private final PostHandler handler = new PostHandler(this);

    /**
     * Holds the activity weakly so a pending network reply does not keep a finished activity in
     * memory. Messages that arrive after the activity is collected are dropped.
     */
    private static class PostHandler extends Handler {
        private WeakReference<ServiceContent_Activity> mActivity;

        PostHandler(ServiceContent_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity == null || mActivity.get() == null) return;
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg.what);
            }
        }
    }

    /**
     * Clears the field whenever its whole text is exactly "0", so the distance cannot be a lone
     * zero. Values such as "10" or "300" pass.
     */
    class NotZeroInfront implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String string = s.toString();
            if (string.equals("0")) s.clear();
        }
    }

    /**
     * Applies the same check as NotZeroInfront and clears the text only when it is exactly "0".
     */
    class NotOneTwoInfront implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String string = s.toString();
            if (string.equals("0")) s.clear();
        }
    }

    /**
     * Keeps itemHours in step with the custom field as the user types. Empty text falls back to 8.
     * Values from 1 to 24 are taken and restyle the buttons. Anything else shows a toast and
     * leaves itemHours as it was. For example, typing "2" and then "5" sets 2, and "25" is then
     * refused, so itemHours stays 2.
     */
    class MyWather implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                int hours = Integer.valueOf(s.toString());
                if (hours > 0 && hours <= 24) {
                    itemHours = hours;
                    setHoursChanged(itemHours);
                } else {
                    MyTools.doToastShort(getApplicationContext(), "服务时间在0-24小时之间");
                }
            } else {
                itemHours = 8;
                setHoursChanged(itemHours);
            }
        }
    }
}
