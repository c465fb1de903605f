/*
 * Drives a store setup page where the user lists the services the store offers and sets hours per
 * booking, a meal fee, one of five policies, which car costs are included and a maximum drive
 * distance. On the first view it fetches the store's data over HTTP, and the OkHttp callback hands
 * the parsed result to a Handler whose postUI writes it to SQLite and SharedPreferences before
 * filling the views; on later views the same state is read back from those local stores. Services
 * are added through AddService_Activity and onActivityResult, and edited or marked deleted through
 * local broadcasts; each accepted change rewrites the whole iqdod_store_service table from the
 * in-memory list. While resumed, a runnable re-saves the form fields to preferences every 60
 * seconds, and the next button validates the form, saves everything and broadcasts way_manager_3.
 */
package com.mimenix.fragment.store;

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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.RecyclerService_Adapter;
import com.mimenix.info.ItemsBean;
import com.mimenix.info.ProvideServiceInfo;
import com.mimenix.info.ServiceInfo;
import com.mimenix.tools.DBTools;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.views.MyGridView;
import com.mimenix.tools.UrlTools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我提供的服务页面
 */
public class ProvideService_Frag extends Fragment implements View.OnClickListener {
    private EditText etDeistance, etDinerFee, etCustom;
    private ImageView ivFlexible, ivMedium, ivStrict, ivVeryStrict, ivNo;
    private TextView tvFlexible, tvMedium, tvStrict, tvVeryStrict, tvNo, tv8hour, tv10hour;
    private RecyclerView listService;
    private LinearLayout linMealFee;
    private MyGridView gridCarInclude;
    private View mView;
    private ProvideServiceInfo psInfo;
    /**
     * In-memory service list shown by the RecyclerView adapter and mirrored to the
     * iqdod_store_service table; deleted entries stay here with state U, so an index once handed
     * out keeps pointing at the same entry.
     */
    private List<ServiceInfo> services = null;
    /**
     * Raw service items from the server response; assigned on the OkHttp thread and read only in
     * postUI.
     */
    private List<ItemsBean> items = null;
    /**
     * Car cost tags shown in the grid; setCarIncludeGrid replaces whatever list is here with the
     * rows read back from the database, and the checked flag on each entry is what the runnable
     * and getPageData join into carFee.
     */
    private List<ProvideServiceInfo.CarFeeListBean> carIncludeInfos;
    private RecyclerService_Adapter adapter = null;
    /**
     * Hours per booking: 8 or 10 from the two buttons, or a custom value; 0 stands for a custom
     * choice with an empty field, which getPageData refuses.
     */
    private int itemHours = 8;
    /**
     * Only loaded from the server or preferences and written back unchanged in getPageData; no
     * control on this page edits it.
     */
    private int extraFee = 0;
    private int mealFee = 0;
    /**
     * Policy choice 1 to 5, matching the flexible, medium, strict, very strict and no image and
     * text pairs; setSelected draws it.
     */
    private int policy = 1;
    /**
     * Names of the checked car cost tags joined by commas with no trailing comma, for example
     * 过桥费,停车费; an empty string means none is checked.
     */
    private String carFee = "";
    /**
     * Maximum drive distance; read as 300 from preferences when nothing was saved yet, and saved
     * as 0 by the autosave when the field is empty.
     */
    private int driveDistance = 0;

    private SQLiteDatabase db = null;
    private SharedPreferences shared = null;
    private BroadcastReceiver receiver = null;

    private OkHttpClient client = null;
    /**
     * Created with the fragment, so its Looper is the one of the creating thread; it carries both
     * the NET_OK message from the network callback and the autosave runnable.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * Runs on the handler's thread after getStoreService has set psInfo, items and
     * carIncludeInfos. For NET_OK it stores the server's car cost tags and clears the first-view
     * flag, so later visits read local data; when preferences say the store exists it copies the
     * server's items and settings into the service list, the table and the preferences, otherwise
     * it falls back to getServiceInfo.
     */
    private void postUI(int what) {
        switch (what) {
            case MyConstant.NET_OK:
                // An empty where clause makes SQLiteDatabase.delete remove every row, so the tag
                // table is replaced rather than appended to.
                db.delete("table_store_carincludefee","",null);
                for (int i = 0; i < carIncludeInfos.size(); i++) {
                    ProvideServiceInfo.CarFeeListBean tag = carIncludeInfos.get(i);
                    // The stored flag is the inverse of isChecked: 0 for a checked tag, 1 for an
                    // unchecked one.
                    DBTools.saveCarIncludeDB(db, tag.getTagId(), tag.getTagName(),
                            tag.getTagType(), tag.isChecked() ? 0 : 1);
                }
                // Cleared only here, so a failed request or a non-200 code leaves the flag set and
                // the next onCreateView fetches again.
                shared.edit().putBoolean("isFirst_provideService", false).apply();

                if (shared.getBoolean("haveStore", false)) {
                    db.delete("iqdod_store_service", "", null);
                    for (int i = 0; i < items.size(); i++) {
                        ItemsBean item=items.get(i);
                        ServiceInfo info=new ServiceInfo(item.getState(),item.getItemPic(),item.getItemFee(),
                                item.getItemId(),item.getItemSit(),item.getItemType(),item.getSort(), item.getItemModel(),
                                item.getItemSpace(),item.getOtherDesc(),item.getOtherPlay(),item.getOtherDay(),item.getPickPlace()
                        );
                        // Appended to whatever services already holds; onCreateView creates it
                        // empty.
                        services.add(info);
                        DBTools.saveService(db,info);
                    }

                    // Kept in fields because setCarIncludeGrid and setViews read carFee and
                    // driveDistance from the fields, not from psInfo.
                    carFee = psInfo.getCarFee();
                    driveDistance = psInfo.getDriveDistance();
                    // extraFee and mealFee are cast to int, dropping any fraction, before being
                    // kept and stored.
                    extraFee = (int) psInfo.getExtraFee();

                    shared.edit().putInt("itemHours", psInfo.getItemHours()).apply();
                    shared.edit().putInt("extraFee", (int) psInfo.getExtraFee()).apply();
                    shared.edit().putInt("mealFee", (int) psInfo.getMealFee()).apply();
                    shared.edit().putInt("policy", psInfo.getPolicy()).apply();
                    shared.edit().putString("carFee", carFee).apply();
                    shared.edit().putInt("driveDistance", driveDistance).apply();

                    Log.w("hurry", "服务器carFee=" + carFee);

                    // The table and preferences are written first; setCarIncludeGrid then reloads
                    // the tags from the table just filled, so the grid shows what the database
                    // holds.
                    setListView();
                    setCarIncludeGrid();
                    setViews();
                } else {
                    // No store yet: the server items are ignored and the page is filled from the
                    // local table and from preferences with their defaults.
                    getServiceInfo();
                }
                break;
        }
    }

    /**
     * Inflates the page, takes the shared database and HTTP client from MyApplication, and picks
     * the data source: the server on first view, local storage after that. initViews runs before
     * either loader because both write into the views, and the receiver registered here is
     * unregistered in onDestroyView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.act_provide_service, null);
        db = ((MyApplication) getActivity().getApplication()).getSqlite();
        initViews();

        // Created before either loader runs, since both append to it and the receiver reads it.
        services = new ArrayList<>();
        shared = getActivity().getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);
        initReceiver();

        client = ((MyApplication) getActivity().getApplication()).getClient();

        // Defaults to 0 when preferences hold none; it is used only as the query parameter of the
        // server request.
        int decorId = shared.getInt("decorId", 0);
        if (shared.getBoolean("isFirst_provideService", true)) {
            Log.w("hurry", "第一次查看服务");
            getStoreService(decorId);
        } else {
            Log.w("hurry", "不是第一次查看服务");
            getServiceInfo();
        }
        return mView;
    }

    /**
     * Autosave: every 60 seconds while resumed it writes the current hours, meal fee, policy, car
     * costs and distance to preferences, so a later local load sees them even if the next button
     * was never pressed. It leaves extraFee and the service table alone. It reschedules itself at
     * the end; onStop removes it and onResume posts it again.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            shared.edit().putInt("itemHours", itemHours).apply();

            String _dinerFee = etDinerFee.getText().toString();
            int _dFee;
            // An empty meal fee counts as 0; text with a point is parsed as a double and
            // truncated, so 12.8 gives 12, and whole numbers are parsed directly.
            if (_dinerFee.length()==0){
                _dFee=0;
            }else{
                if (_dinerFee.contains(".")){
                    double d = Double.valueOf(_dinerFee);
                    _dFee = (int) d;
                }else {
                    _dFee=Integer.valueOf(_dinerFee);
                }
            }
            shared.edit().putInt("mealFee",_dFee).apply();

            shared.edit().putInt("policy", policy).apply();

            // Same join as in getPageData: checked tags 过桥费 and 停车费 build 过桥费,停车费, and the
            // substring drops the last comma; with none checked the result is empty.
            StringBuilder _buffer=new StringBuilder("");
            for (int i = 0; carIncludeInfos != null && i < carIncludeInfos.size(); i++) {
                if (carIncludeInfos.get(i).isChecked()){
                    _buffer.append(carIncludeInfos.get(i).getTagName()).append(",");
                }
            }
            String _carFee;
            if (_buffer.length()==0){
                _carFee="";
            }else{
                _carFee = _buffer.toString().substring(0, _buffer.length() - 1);
            }
            shared.edit().putString("carFee", _carFee).apply();

            String _distance = etDeistance.getText().toString();
            // An empty distance field is saved as 0.
            shared.edit().putInt("driveDistance",_distance.length()==0?0:Integer.valueOf(_distance)).apply();


            Log.w("hurry", "60s 自动保存提供服务页面数据");
            handler.postDelayed(this, 60000);
        }
    };

    /**
     * Replaces carIncludeInfos with the tags read from the database, marks as checked each tag
     * whose name appears in carFee, and attaches a new CarIncludeAdapter; with no stored tags it
     * returns before any adapter is set. carFee has to be assigned before the call.
     */
    private void setCarIncludeGrid() {
        carIncludeInfos = DBTools.queryCarincludeDB(db);
        Log.w("hurry", "carIncludeInfos=" + carIncludeInfos.size());
        if (carIncludeInfos == null || carIncludeInfos.size() <= 0) {
            return;
        }

        if (carFee != null && carFee.length() > 0) {
            // Example: carFee 过桥费,餐费 checks those two tags and, because 餐费 is present, hides the
            // separate meal fee row, matching the adapter's click handler, which hides the row
            // when that tag becomes checked.
            String[] data = carFee.split(",");
            for (String aData : data) {
                if (aData.equals("餐费")) {
                    linMealFee.setVisibility(View.GONE);
                }

                for (int c = 0; c < carIncludeInfos.size(); c++) {
                    if (aData.equals(carIncludeInfos.get(c).getTagName())) {
                        // Matches only set the flag to checked; tags not named in carFee keep
                        // whatever flag the database read gave them.
                        carIncludeInfos.get(c).setChecked(true);
                    }
                }
            }
        }

        CarIncludeAdapter carIncludeAdapter = new CarIncludeAdapter();
        gridCarInclude.setAdapter(carIncludeAdapter);
    }

    /**
     * Fills the form from the server result. The buttons show 8 and 10, so only other positive
     * values go into the custom field; setting its text fires MyWather, which may set itemHours,
     * and setHoursChanged then redraws with the value read here.
     */
    private void setViews() {
        itemHours = psInfo.getItemHours();
        if (itemHours != 8 && itemHours != 10 && itemHours > 0) {
            etCustom.setText(itemHours + "");
        }

        setHoursChanged(itemHours);
        // getMealFee is cast to int elsewhere, so this text may carry a decimal part; the meal fee
        // parsers accept a point and truncate it.
        etDinerFee.setText(psInfo.getMealFee() + "");
        policy = psInfo.getPolicy();
        setSelected();

        // driveDistance was taken from psInfo in postUI before this call.
        etDeistance.setText(driveDistance + "");
    }

    /**
     * Fills the form from the fields getServiceInfo loaded from preferences; unlike setViews it
     * puts values of 0 or below into the custom field too. policy is already set, so setSelected
     * only redraws it.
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

    /**
     * Builds a new adapter over the same services list on each call; the receiver instead calls
     * notifyDataSetChanged on the existing adapter.
     */
    private void setListView() {
        adapter = new RecyclerService_Adapter(getActivity(), services);
        listService.setAdapter(adapter);
        Log.w("hurry", "setListView");
    }

    /**
     * Listens on the local broadcast manager for edits and deletions of the service at a list
     * index. An edit is refused with a toast if it would give two active airport transfers the
     * same pick-up place; a deletion only sets the state to U. After an accepted change the whole
     * table is rewritten from the list.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("provide_edit_service")) {
                    // The index is 0 when the intent carries none.
                    int _index = intent.getIntExtra("index", 0);
                    ServiceInfo _info = (ServiceInfo) intent.getSerializableExtra("info");
                    for (int i = 0; i < services.size(); i++) {
                        if (services.get(i).getItemType() == 2) {// 机场接送
                            if (_info.getItemType() == 2) {
                                if (services.get(i).getState().equals("E")) {
                                    // The entry being edited is skipped, so saving an airport
                                    // transfer with its own unchanged place is allowed; only other
                                    // entries with state E count.
                                    if (i != _index) {
                                        if (services.get(i).getPickPlace().equals(_info.getPickPlace())) {
                                            MyTools.doToastLong(getActivity(), "服务编辑失败！该机场已添加");
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    services.set(_index, _info);
                    adapter.notifyDataSetChanged();
                } else if (intent.getAction().equals("provide_del_service")) {
                    int _index = intent.getIntExtra("index", 0);
                    ServiceInfo info = services.get(_index);
                    // Marked rather than removed, which keeps later indices unchanged;
                    // activeServices and the duplicate checks count only E entries.
                    info.setState("U");
                    services.set(_index, info);
                    adapter.notifyDataSetChanged();
                }

                // Runs after either action; a refused edit returned earlier, so only accepted
                // changes reach the table.
                db.delete("iqdod_store_service", "", null);
                for (int i = 0; i < services.size(); i++) {
                    DBTools.saveService(db, services.get(i));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("provide_edit_service");
        filter.addAction("provide_del_service");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    /**
     * Local load path: appends each row of iqdod_store_service to services and shows the list if
     * any were found, then reads the page settings from preferences with their defaults and fills
     * the grid and form. An exception is only printed, leaving the page as far as it got, and the
     * finally block closes the cursor.
     */
    private void getServiceInfo() {
        String sql = "select * from iqdod_store_service";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                Log.w("hurry", "服务");
                // Columns are passed in the ServiceInfo constructor order, the same order postUI
                // uses for server items.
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
            if (services.size() > 0) {
                setListView();
            }

            // Defaults apply when nothing was saved yet: 8 hours, policy 1, distance 300 and four
            // car cost tags checked.
            itemHours = shared.getInt("itemHours", 8);
            extraFee = shared.getInt("extraFee", 0);
            mealFee = shared.getInt("mealFee", 0);
            policy = shared.getInt("policy", 1);
            driveDistance = shared.getInt("driveDistance", 300);
            carFee = shared.getString("carFee", "过桥费,高速费,停车费,过路费");
            Log.w("hurry", "本地carFee=" + carFee);

            // carFee must be read before setCarIncludeGrid, and itemHours, mealFee and
            // driveDistance before setViewsLocal.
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
     * Requests the store's services for the given decorId asynchronously. The callback runs on an
     * OkHttp thread, so it only parses and assigns psInfo, items and carIncludeInfos, then sends
     * NET_OK so postUI touches the views and database on the handler's thread. A failure is only
     * logged and a code other than 200 is dropped, leaving the service list unset and the
     * first-view flag still true.
     */
    private void getStoreService(int id) {
        String _baseUrl = UrlTools.get_store_service + "?decorId=" + id;
        // The suffix from guideIdAndToken is part of the request URL but left out of the log line.
        String _url = _baseUrl + MyTools.guideIdAndToken(getActivity());
        Log.w("hurry", "查询服务列表url:" + _baseUrl);
        Request requestPost = new Request.Builder().url(_url).build();

        client.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "服务列表失败 ：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.w("hurry", "查询服务信息 onResponse ：" + string);
                try {
                    JSONObject object = new JSONObject(string);
                    if (object.getInt("code") == 200) {
                        JSONObject objResult = object.getJSONObject("result");

                        Gson gson=new Gson();
                        // Gson maps the result object onto ProvideServiceInfo; the items and the
                        // car cost list are taken from it.
                        psInfo=gson.fromJson(objResult.toString(), ProvideServiceInfo.class);
                        items = psInfo.getItems();
                        carIncludeInfos = psInfo.getCarFeeList();

                        handler.sendEmptyMessage(MyConstant.NET_OK);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared click listener for the add, back, next, hour and policy controls and the custom hour
     * field. The hour buttons and both controls of each policy redraw only when the choice
     * actually changes.
     */
    @Override
    public void onClick(View view) {
        // Stops the activity calls below once the fragment is detached.
        if (getActivity() == null)
            return;

        switch (view.getId()) {
            case R.id.tvService_service_add:
                Intent intent = new Intent(getActivity(), AddService_Activity.class);
                // sort is one past the list size, which counts U entries too.
                intent.putExtra("sort", services.size() + 1);
                // onActivityResult identifies the added service by resultCode 25, not by this
                // request code.
                startActivityForResult(intent, 25);
                break;
            case R.id.tvService_service_8hour:
                if (itemHours != 8) {
                    itemHours = 8;
                    setHoursChanged(itemHours);
                }
                break;
            case R.id.tvService_service_10hour:
                if (itemHours != 10) {
                    itemHours = 10;
                    setHoursChanged(itemHours);
                }
                break;
            // A click on the already focused custom field rereads it; empty text gives 0, which
            // getPageData refuses.
            case R.id.etService_service_hour_custom:
                Log.w("hurry", "点击 自定义服务时间");
                if (etCustom.getText().toString().length() > 0) {
                    itemHours = Integer.valueOf(etCustom.getText().toString());
                    Log.w("hurry", "自定义服务时间：" + etCustom.getText().toString());
                } else {
                    itemHours = 0;
                }
                setHoursChanged(itemHours);
                break;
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
            case R.id.tvLast_provide_service:
                // Sent through Context.sendBroadcast, not the local manager this fragment's
                // receiver listens on, so it reaches receivers registered with a context.
                MyConstant.setLastStoreInfo(true);
                getActivity().sendBroadcast(new Intent("store_info_1"));
                break;
            case R.id.tvNext_provide_service:
                getPageData();
                break;
        }
    }

    /**
     * Highlights the 8 or 10 button, or for any other value, 0 included, the custom field.
     * getResources throws when the fragment is not attached, so the method does nothing then.
     */
    private void setHoursChanged(int hour) {
        if (!isAdded()) {
            return;
        }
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

    /**
     * Draws the policy choice: the pair for policy gets the checked backgrounds and the other four
     * the plain ones. A value outside 1 to 5 leaves the drawables as they are.
     */
    private void setSelected() {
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
     * Runs on the next button. Checks in order that at least one service is active and itemHours
     * is positive, parses the meal fee, then requires a distance and a loaded tag list; the first
     * failure shows a toast and returns before anything is saved. On success it writes all
     * settings to preferences, rewrites the service table with U entries included, and broadcasts
     * way_manager_3.
     */
    private void getPageData() {
        if (services == null || activeServices() == 0) {
            MyTools.doToastShort(getActivity(), "需至少增加一项服务");
            return;
        } else if (itemHours <= 0) {
            MyTools.doToastShort(getActivity(), "请选择服务时间");
            return;
        } else if (etDinerFee.getText().toString().length() == 0) {
            // These branches belong to the same chain as the checks above, so the meal fee is
            // parsed only after both checks pass; empty means 0.
            mealFee = 0;
        }else{
            String _mealfee = etDinerFee.getText().toString();
            if (_mealfee.contains(".")){
                double d = Double.valueOf(_mealfee);
                mealFee = (int) d;
            }else {
                mealFee = Integer.valueOf(etDinerFee.getText().toString());
            }
        }

        // NotZeroInfront clears a lone 0, so a distance of 0 shows up here as empty and is
        // refused.
        if (etDeistance.getText().toString().length() == 0) {
            MyTools.doToastShort(getActivity(), "请输入包车最大里程");
            return;
        }
        driveDistance = Integer.valueOf(etDeistance.getText().toString());

        StringBuilder buffer=new StringBuilder("");
        // Still null if no load has assigned the tag list yet.
        if (carIncludeInfos == null) {
            MyTools.doToastShort(getActivity(), "数据有误，请重试");
            return;
        } else {
            for (int i = 0; i < carIncludeInfos.size(); i++) {
                if (carIncludeInfos.get(i).isChecked()) {
                    buffer.append(carIncludeInfos.get(i).getTagName()).append(",");
                }
            }

            if (buffer.length()==0){
                carFee="";
            }else {
                carFee = buffer.toString().substring(0, buffer.length() - 1);
            }
            Log.w("hurry", "carFee=" + carFee);
        }

        shared.edit().putInt("itemHours", itemHours).apply();
        // extraFee is saved exactly as loaded, since this page has no input for it.
        shared.edit().putInt("extraFee", extraFee).apply();
        shared.edit().putInt("mealFee", mealFee).apply();
        shared.edit().putInt("policy", policy).apply();
        shared.edit().putString("carFee", carFee).apply();
        shared.edit().putInt("driveDistance", driveDistance).apply();

        // Deleted services are written back too, keeping their U state in the table.
        int dels = db.delete("iqdod_store_service", "", null);
        Log.w("hurry", "删除服务数：" + dels);
        for (int i = 0; i < services.size(); i++) {
            DBTools.saveService(db, services.get(i));
        }

        getActivity().sendBroadcast(new Intent("way_manager_3"));
    }

    /**
     * Receives a new service from AddService_Activity. It is refused with a toast if it clashes
     * with an active entry: the same airport pick-up place for type 2, any second type 4, or the
     * same play for type 5; otherwise it is appended, the list is rebound and the table rewritten.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        if (resultCode == 25) {
            ServiceInfo info = (ServiceInfo) data.getSerializableExtra("info");
            for (int i = 0; i < services.size(); i++) {
                if (services.get(i).getItemType() == 2) {// 机场接送
                    if (info.getItemType() == 2) {
                        if (services.get(i).getState().equals("E")) {
                            if (services.get(i).getPickPlace().equals(info.getPickPlace())) {
                                MyTools.doToastLong(getActivity(), "服务新增失败！该机场已添加");
                                return;
                            }
                        }
                    }
                }

                // Type 4 ignores the new entry's fields: any active type 4 entry blocks the add.
                if (services.get(i).getItemType() == 4) {//陪玩徒步
                    if (info.getItemType() == 4) {
                        if (services.get(i).getState().equals("E")) {
                            MyTools.doToastLong(getActivity(), "陪玩徒步服务只能添加一次");
                            return;
                        }
                    }
                }

                if (info.getItemType() == 5) {//玩法
                    if (services.get(i).getItemType() == 5) {
                        if (services.get(i).getState().equals("E")) {
                            if (services.get(i).getOtherPlay().equals(info.getOtherPlay())) {
                                MyTools.doToastLong(getActivity(), "该玩法已添加");
                                return;
                            }
                        }
                    }
                }
            }

            MyTools.doToastShort(getActivity(), "服务添加成功");
            services.add(info);

            if (services != null && services.size() > 0) {
                // setListView creates a fresh adapter, so a list that started empty, and so had no
                // adapter, gets one with its first service.
                setListView();
            }

            db.delete("iqdod_store_service", "", null);
            for (int i = 0; i < services.size(); i++) {
                DBTools.saveService(db, services.get(i));
            }
        }
    }

    /**
     * Looks up every control in mView, sets the service list's layout through MyTools, and routes
     * clicks of the add, back, next, hour and policy controls to onClick. The custom hour field
     * gets a focus listener, a click listener and MyWather, and the distance field gets
     * NotZeroInfront. It ends with setSelected so policy 1 is drawn before any data arrives.
     */
    private void initViews() {
        etDeistance = (EditText) mView.findViewById(R.id.et_provideService_distance);
        gridCarInclude = (MyGridView) mView.findViewById(R.id.grid_provideService_includeFee);
        gridCarInclude.setFocusable(false);

        ivFlexible = (ImageView) mView.findViewById(R.id.ivService_service_flexible);
        ivMedium = (ImageView) mView.findViewById(R.id.ivService_service_medium);
        ivStrict = (ImageView) mView.findViewById(R.id.ivService_service_strict);
        ivVeryStrict = (ImageView) mView.findViewById(R.id.ivService_service_veryStrict);
        ivNo = (ImageView) mView.findViewById(R.id.ivService_service_no);
        tvFlexible = (TextView) mView.findViewById(R.id.tvService_service_flexible);
        tvMedium = (TextView) mView.findViewById(R.id.tvService_service_medium);
        tvStrict = (TextView) mView.findViewById(R.id.tvService_service_strict);
        tvVeryStrict = (TextView) mView.findViewById(R.id.tvService_service_veryStrict);
        tvNo = (TextView) mView.findViewById(R.id.tvService_service_no);

        tv8hour = (TextView) mView.findViewById(R.id.tvService_service_8hour);
        tv10hour = (TextView) mView.findViewById(R.id.tvService_service_10hour);
        etCustom = (EditText) mView.findViewById(R.id.etService_service_hour_custom);

        etDinerFee = (EditText) mView.findViewById(R.id.etService_service_dinerfee);
        listService = (RecyclerView) mView.findViewById(R.id.listService_provide);

        TextView tvLast = (TextView) mView.findViewById(R.id.tvLast_provide_service);
        TextView tvNext = (TextView) mView.findViewById(R.id.tvNext_provide_service);
        TextView tvAddService = (TextView) mView.findViewById(R.id.tvService_service_add);
        linMealFee = (LinearLayout) mView.findViewById(R.id.lin_provideService_dinnerFee);

        MyTools.setRecyclerLin(getActivity(), listService);

        tvAddService.setOnClickListener(this);
        tvLast.setOnClickListener(this);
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

        // Gaining focus makes the custom field the current choice: its text becomes itemHours, or
        // 0 when empty. Losing focus changes nothing.
        etCustom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    Log.w("hurry", "焦点改变 true");
                    if (etCustom.getText().toString().length() > 0) {
                        itemHours = Integer.valueOf(etCustom.getText().toString());
                        Log.w("hurry", "自定义服务时间：" + etCustom.getText().toString());
                    } else {
                        itemHours = 0;
                    }
                    setHoursChanged(itemHours);
                } else {
                    Log.w("hurry", "焦点改变 false");
                }
            }
        });
        etCustom.setOnClickListener(this);
        etCustom.addTextChangedListener(new MyWather());

        etDeistance.addTextChangedListener(new NotZeroInfront());

        setSelected();
    }

    /**
     * Keeps itemHours in step with the custom field as its text changes. Values 1 to 24 are taken,
     * so 12 selects 12 hours; others such as 30 only show a toast and leave itemHours as it was.
     * Clearing the field goes back to 8 hours. setText from setViews and setViewsLocal fires it as
     * well.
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
                    MyTools.doToastShort(getActivity(), "服务时间在0-24小时之间");
                }
            } else {
                itemHours = 8;
                setHoursChanged(itemHours);
            }
        }
    }

    /**
     * Empties the field whenever its whole text is exactly 0, so a 0 typed first never stays,
     * while text such as 10 is kept.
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
            if (s.toString().equals("0")) {
                s.clear();
            }
        }
    }

    class NotOneTwoInfront implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().equals("0")) {
                s.clear();
            }
        }
    }

    /**
     * Grid adapter over carIncludeInfos; each cell shows one tag and toggles that tag's checked
     * flag when tapped. getView inflates a new cell on each call instead of reusing the view it is
     * given.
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View tagView = LayoutInflater.from(getActivity()).inflate(R.layout.item_carinclude, null);
            TextView tvTag = (TextView) tagView.findViewById(R.id.tvItem_carInclude);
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
                public void onClick(View view) {
                    // Read before the toggle below: a checked meal tag is about to be cleared, so
                    // the meal fee row reappears, and an unchecked one is about to be set, so the
                    // row hides.
                    if (carIncludeInfos.get(i).getTagName().equals("餐费")) {
                        linMealFee.setVisibility(carIncludeInfos.get(i).isChecked() ? View.VISIBLE : View.GONE);
                    }

                    if (carIncludeInfos.get(i).isChecked()) {
                        carIncludeInfos.get(i).setChecked(false);
                    } else {
                        carIncludeInfos.get(i).setChecked(true);
                    }
                    // Redraws all cells so the tapped one shows its new colors.
                    notifyDataSetChanged();
                }

            });

            return tagView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the autosave; the first save happens a minute after resume.
        handler.postDelayed(runnable, 60000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the autosave while the page is not visible.
        handler.removeCallbacks(runnable);
        Log.w("hurry", "provideService _____ onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.w("hurry", "provideService _____ onDestroyView");
        // Drops any pending NET_OK message and autosave, so postUI does not run against views that
        // are gone, then unregisters the receiver registered in onCreateView.
        handler.removeCallbacksAndMessages(null);
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    /**
     * Holds the fragment weakly so pending messages do not keep it alive; a message is dropped if
     * the fragment was collected or has no activity, otherwise it is passed to postUI.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ProvideService_Frag> mFrag;

        MyHandler(ProvideService_Frag frag) {
            mFrag = new WeakReference<ProvideService_Frag>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mFrag.get() == null) {
                return;
            } else if (mFrag.get().getActivity() == null) {
                return;
            }
            mFrag.get().postUI(msg.what);
        }
    }
}
