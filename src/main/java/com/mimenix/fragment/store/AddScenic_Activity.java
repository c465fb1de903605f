/*
 * Lets the user find a sightseeing spot (type 1) or restaurant (type 2) for one day of a route and
 * hands the choice back by broadcast. A city search fills a pick list. Choosing a city stores its
 * code and name and starts the place search, whose results fill the place list. Tapping a result
 * opens the detail screen, and a 204 result from it becomes a NewScenicInfo broadcast under
 * "add_scenic" carrying the day, type and route id from the launching intent. Network callbacks
 * never touch views directly; they post message codes to the weak-referenced handler, which passes
 * each one to postUI on the main thread.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.ListSecnic_Adapter;
import com.mimenix.info.NewScenicInfo;
import com.mimenix.info.ScenicInfo;
import com.mimenix.info.SelectCityInfo;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 添加景点/餐厅：按城市和名称搜索，查看详情后加入线路的某一天（广播 add_scenic），或自定义一个
 */
public class AddScenic_Activity extends Activity implements View.OnClickListener {
    private EditText etCity, etName;
    private ListView listCity;
    /**
     * Replaced wholesale by each city search; positions in listCity map to this list by index, so
     * it must stay the list that postUI builds the city adapter from.
     */
    private List<SelectCityInfo> cityInfos = new ArrayList<>();
    /**
     * ListSecnic_Adapter keeps this same list instance, which is why postUI clears and refills it
     * instead of assigning a new list.
     */
    private List<ScenicInfo> scenicInfos = new ArrayList<>();
    private ListSecnic_Adapter adapter;
    /**
     * Both start empty, so a place search made before any city is picked carries an empty
     * cityCode.
     */
    private String cityCode = "", cityName = "";
    private int day = 1, type = 1, routeId = 0; // type 1：景点，2：餐厅
    private OkHttpClient client;
    /**
     * Built as a field while the activity is constructed, so it posts to the main thread's looper;
     * the network callbacks use it to get results back onto the UI thread.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_scenic);
        // Extras default to day 1, a spot search (type 1) and route id 0 when the caller leaves
        // them out.
        day = getIntent().getIntExtra("day", 1);
        type = getIntent().getIntExtra("type", 1);
        routeId = getIntent().getIntExtra("routeId", 0);
        // Both searches reuse the OkHttpClient that the application object provides.
        client = ((MyApplication) getApplication()).getClient();
        initViews();
    }

    private void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle_addScenic);
        etCity = (EditText) findViewById(R.id.et_addScenic_city);
        etName = (EditText) findViewById(R.id.et_addScenic_name);
        listCity = (ListView) findViewById(R.id.list_addScenic_city);
        ListView listScenic = (ListView) findViewById(R.id.list_addScenic_scenic);
        // Only type 2 gets restaurant wording; any other value shows spot wording.
        tvTitle.setText(type == 2 ? "添加餐厅" : "添加景点");
        etName.setHint(type == 2 ? "输入餐厅名称" : "输入景点名称");

        adapter = new ListSecnic_Adapter(this, scenicInfos);
        listScenic.setAdapter(adapter);
        listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //选择城市，并搜索该城市的景点
                cityCode = cityInfos.get(position).getCode();
                cityName = cityInfos.get(position).getCity();
                // Setting the box to cityName before searching makes getScenics see an unchanged
                // city, so the stored cityCode goes into the query.
                etCity.setText(cityName);
                listCity.setVisibility(View.GONE);
                getScenics();
            }
        });
        listScenic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //景点详情，详情页点击添加时返回 204
                ScenicInfo info = scenicInfos.get(position);
                // The position indexes scenicInfos, the adapter's own list, so the clicked row and
                // the info always match.
                Intent intent = new Intent(AddScenic_Activity.this, ScenicDetail_Activity.class);
                intent.putExtra("scenicId", info.getScenicId());
                intent.putExtra("scenicType", type);
                intent.putExtra("city", info.getCity());
                // The detail screen answers with result code 204 when the user adds the place;
                // onActivityResult handles it.
                startActivityForResult(intent, 204);
            }
        });
        findViewById(R.id.ivBack_addScenic).setOnClickListener(this);
        findViewById(R.id.tv_addScenic_custom).setOnClickListener(this);
        findViewById(R.id.tv_addScenic_searchCity).setOnClickListener(this);
        findViewById(R.id.tv_addScenic_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_addScenic:
                finish();
                break;
            case R.id.tv_addScenic_custom://自定义景点、餐厅
                // The custom screen gets the same type, so it creates a spot or a restaurant to
                // match this search.
                Intent intent = new Intent(this, CustomScenic_Activity.class);
                intent.putExtra("type", type);
                startActivityForResult(intent, 29);
                break;
            case R.id.tv_addScenic_searchCity:
                // The keyboard is hidden before the request so the city list that appears is not
                // covered.
                MyTools.hideInput(this, etCity);
                getCities();
                break;
            case R.id.tv_addScenic_search:
                MyTools.hideInput(this, etName);
                getScenics();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code: 204 comes from the detail screen and 29 from the custom
        // screen.
        switch (resultCode) {
            case 204://详情页选择了该景点
                if (data != null) {
                    // Builds the payload from the extras the detail screen returns, adding day,
                    // type and routeId from this screen. scenicId becomes a string, for example 15
                    // becomes "15", and it falls back to "0" when the extra is absent.
                    NewScenicInfo info = new NewScenicInfo(0, data.getStringExtra("city"),
                            data.getStringExtra("scenicName"), "", day,
                            "" + data.getIntExtra("scenicId", 0), type, routeId);
                    Intent intent = new Intent("add_scenic");
                    intent.putExtra("info", info);
                    sendBroadcast(intent);
                    finish();
                }
                break;
            case 29://自定义成功，重新搜索以便选择
                // Repeats the search with the current inputs so the newly created entry can show
                // up in the list.
                getScenics();
                break;
        }
    }

    /**
     * 搜索城市
     */
    private void getCities() {
        // The keyword is URL-encoded so spaces and Chinese text survive in the query string;
        // MyTools appends the guide id and token.
        String url = UrlTools.city_list + "?keyword=" + encode(etCity.getText().toString())
                + MyTools.guideIdAndToken(this);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs on OkHttp's worker thread, so the parsed list travels to the UI
                // only as the message object.
                String result = response.body().string();
                Log.w("hurry", "搜索城市：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Code 200 sends the list as NET_OK2. Any other code sends the server's
                    // message text, which postUI shows as the toast. A parse error sends NET_FALSE
                    // with no text, so the generic network toast appears instead.
                    if (object.getInt("code") == 200) {
                        JSONArray array = object.getJSONArray("result");
                        List<SelectCityInfo> infos = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is parsed into a SelectCityInfo on its own.
                            infos.add(new Gson().fromJson(array.getJSONObject(i).toString(), SelectCityInfo.class));
                        }
                        handler.sendMessage(handler.obtainMessage(MyConstant.NET_OK2, infos));
                    } else {
                        handler.sendMessage(handler.obtainMessage(MyConstant.NET_FALSE, object.getString("message")));
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                }
            }
        });
    }

    /**
     * 搜索景点或餐厅；城市输入框仍是所选城市时按该城市搜索
     */
    private void getScenics() {
        // Example: picking city A sets the box to "A" and stores A's code. If the user then types
        // "B" in the box, the text no longer equals cityName, so the code is dropped and the
        // search is not limited to a city.
        String code = etCity.getText().toString().equals(cityName) ? cityCode : "";
        // scenicType carries type, so one endpoint serves both spot and restaurant searches.
        String url = UrlTools.scenic_list + "?scenicType=" + type + "&cityCode=" + code
                + "&keyword=" + encode(etName.getText().toString()) + MyTools.guideIdAndToken(this);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "搜索景点：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 200) {
                        JSONArray array = object.getJSONArray("result");
                        List<ScenicInfo> infos = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            infos.add(new Gson().fromJson(array.getJSONObject(i).toString(), ScenicInfo.class));
                        }
                        // Place results use NET_OK and city results use NET_OK2, so postUI can
                        // tell which list to fill.
                        handler.sendMessage(handler.obtainMessage(MyConstant.NET_OK, infos));
                    } else {
                        handler.sendMessage(handler.obtainMessage(MyConstant.NET_FALSE, object.getString("message")));
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                }
            }
        });
    }

    private static String encode(String text) {
        try {
            // If UTF-8 is unsupported, the method returns an empty string, and the keyword is then
            // sent blank.
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    private void postUI(Message msg) {
        switch (msg.what) {
            case MyConstant.NET_OK://景点列表
                // Keeps the adapter's list instance and swaps its contents before notifying.
                scenicInfos.clear();
                scenicInfos.addAll((List<ScenicInfo>) msg.obj);
                adapter.notifyDataSetChanged();
                if (scenicInfos.size() == 0) {
                    MyTools.doToastShort(this, "暂无搜索结果");
                }
                break;
            case MyConstant.NET_OK2://城市列表
                // cityInfos is replaced before the name adapter is built from it, which keeps name
                // positions aligned with the lookups in the city click handler.
                cityInfos = (List<SelectCityInfo>) msg.obj;
                List<String> names = new ArrayList<>();
                for (SelectCityInfo info : cityInfos) {
                    names.add(info.getCity());
                }
                listCity.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
                // The list becomes visible even when it is empty; a toast then reports that
                // nothing was found.
                listCity.setVisibility(View.VISIBLE);
                if (names.size() == 0) {
                    MyTools.doToastShort(this, "暂无搜索结果");
                }
                break;
            case MyConstant.NET_FALSE:
                // A null obj means a network or parse failure and gets the generic text; otherwise
                // the server's message is shown.
                MyTools.doToastShort(this, msg.obj == null ? "请检查网络后重试！" : msg.obj.toString());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued results so postUI is not called for a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A static nested class that holds the activity only weakly, so queued messages do not keep a
     * closed screen alive; a message that arrives after the activity is collected is ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AddScenic_Activity> mActivity;

        MyHandler(AddScenic_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddScenic_Activity activity = mActivity.get();
            if (activity != null) {
                activity.postUI(msg);
            }
        }
    }
}
