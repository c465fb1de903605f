/*
 * Lists countries fetched from the server and lets the user filter them by name or jump to a first
 * letter with SiderBar, then opens SelectLiveCity_Activity for the tapped country. getAllCountry
 * flattens the nested result array into infos on an OkHttp thread and posts a status to MyHandler,
 * whose postUI builds the list adapter or shows a placeholder on the main thread. Search is
 * debounced through the same handler: each edit reposts a runnable one second out, and doSearch
 * swaps the adapter between infos and a filtered searchInfos. isSearch tells the click and index
 * code which list the positions refer to. When the city screen returns data, the chosen city is
 * rebroadcast and this screen closes.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.ListLiveCountryOrCity_Adapter;
import com.mimenix.info.AllCountry_Info;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.views.SiderBar;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全球国家 列表 (对接网络接口)
 */

public class SelectAllCountry_Activity extends Activity implements View.OnClickListener,
        SiderBar.OnSiderTouchedListener, AdapterView.OnItemClickListener {

    private ListView listCountry;
    private TextView tvIndex;
    private ProgressBar mProgressBar;
    private TextView tvLoadPlace;
    private LinearLayout linLoadPlace;

    private EditText etWordSearch;
    /**
     * Full country list. It is replaced with a new empty list when the request starts and filled
     * from the OkHttp callback, so it stays empty until the result arrives.
     */
    private List<AllCountry_Info> infos;
    /**
     * Last non-empty search result; read only while isSearch is true.
     */
    private List<AllCountry_Info> searchInfos = null;
    /**
     * Latest search text, read by runnable when the delayed search fires.
     */
    private String words = "";
    /**
     * True while the list shows searchInfos; click positions and letter indexes are looked up in
     * whichever list this selects.
     */
    private boolean isSearch = false;

    //创建 主线程Handler,用来处理网络返回的 子线程更新UI信息
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_allcountry);
        initViews();
        // Views are looked up first because the network result ends in postUI, which uses them.
        getAllCountry();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews() {
        linLoadPlace = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvLoadPlace = (TextView) findViewById(R.id.tv_load_placeholder);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_allCountry);

        etWordSearch = (EditText) findViewById(R.id.et_selectAllCountry_word);
        SiderBar sidBar = (SiderBar) findViewById(R.id.siderbar_allCountry);
        tvIndex = (TextView) findViewById(R.id.tvAllCountry_index);
        listCountry = (ListView) findViewById(R.id.recycler_liveCountry);

        findViewById(R.id.ivBack_liveCountry).setOnClickListener(this);
        sidBar.setOnSiderTouchedListener(this);
        listCountry.setOnItemClickListener(this);

        // 搜索监听
        etWordSearch.addTextChangedListener(new ScenicWather());
        // 搜索框的键盘搜索键点击回调
        etWordSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.w("hurry", "监听 回车事件：" + actionId);
                // The keyboard search key runs the search at once instead of waiting for the
                // one-second delay; returning false leaves the editor action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {    //搜索
                    words = etWordSearch.getText().toString();
                    doSearch(words.trim());
                    //隐藏键盘
                    MyTools.hideKeyBord(SelectAllCountry_Activity.this);
                }
                return false;
            }
        });
    }

    /**
     * Builds a fresh adapter over infos; called from postUI once the country list has loaded.
     */
    private void setView() {
        ListLiveCountryOrCity_Adapter adapter = new ListLiveCountryOrCity_Adapter(this, infos);
        listCountry.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts to any returned Intent for RESULT_LIVECITY, whatever the result code. The city,
        // code and countryCode extras are forwarded as an "apply_guide_livecity_action" broadcast,
        // and this screen then finishes.
        if (data != null && requestCode == MyConstant.RESULT_LIVECITY) {
            Intent intent = new Intent("apply_guide_livecity_action");
            intent.putExtra("city", data.getStringExtra("city"));
            intent.putExtra("code", data.getStringExtra("code"));
            intent.putExtra("countryCode", data.getStringExtra("countryCode"));
            sendBroadcast(intent);

            //结束自身
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_liveCountry:
                //返回
                finish();
                break;
        }
    }

    /**
     * 获取 全球国家列表
     */
    private void getAllCountry() {
        infos = new ArrayList<>();
        // The country parameter is left empty, and the output of MyTools.userIdAndToken follows it
        // directly.
        String url = UrlTools.get_all_city2 + "?country="
                + MyTools.userIdAndToken(this);
        // Logs only the path before '?', leaving out the appended user parameters.
        Log.w("hurry", "全球城市url:" + url.substring(0, url.indexOf('?')));
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).
                enqueue(new okhttp3.Callback() {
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
                                JSONArray countryArray = object.getJSONArray("result");
                                // "result" is an array of arrays, flattened in order: [[a,b],[c]]
                                // gives infos a, b, c. An empty outer array posts NET_NULL. A
                                // non-empty one posts NET_OK even if every inner array is empty,
                                // which leaves infos empty.
                                if (countryArray.length() > 0) {

                                    for (int i = 0; i < countryArray.length(); i++) {
                                        JSONArray array = countryArray.getJSONArray(i);
                                        if (array.length() > 0) {
                                            for (int n = 0; n < array.length(); n++) {
                                                JSONObject obj = array.getJSONObject(n);
                                                // Each inner object is mapped onto AllCountry_Info
                                                // with Gson through its JSON text.
                                                AllCountry_Info info = new Gson().
                                                        fromJson(obj.toString(), AllCountry_Info.class);
                                                Log.w("hurry", "返回 城市：" + obj.toString());
                                                infos.add(info);
                                            }
                                        }
                                    }
                                    handler.sendEmptyMessage(MyConstant.NET_OK);
                                } else {
                                    handler.sendEmptyMessage(MyConstant.NET_NULL);
                                }
                            } else {
                                Message msg = new Message();
                                msg.what = MyConstant.NET_FALSE;
                                msg.obj = object.getString("message");
                                handler.sendMessage(msg);
                            }

                        } catch (JSONException e) {
                            // Sent with no obj, so postUI shows its default network failure text.
                            handler.sendEmptyMessage(MyConstant.NET_FALSE);
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(SelectAllCountry_Activity.this, SelectLiveCity_Activity.class);
        //将点击的国家携带至 SelectLiveCity_Activity 用于查询城市
        if (isSearch) {
            intent.putExtra("country", searchInfos.get(position).getCountry());
        } else {
            intent.putExtra("country", infos.get(position).getCountry());
        }
        //清空输入
        etWordSearch.setText("");
        startActivityForResult(intent, MyConstant.RESULT_LIVECITY);
    }

    @Override
    public void onSiderTouched(String letter) {
        // getIndex gives the first entry whose first letter matches, or -1 when there is none.
        listCountry.setSelection(getIndex(isSearch ? searchInfos : infos, letter));
        //显示当前的索引
        tvIndex.setVisibility(View.VISIBLE);
        tvIndex.setText(letter);
    }

    @Override
    public void onSiderStop() {
        Log.w("hurry", "onSiderStop");
        tvIndex.setVisibility(View.GONE);
    }

    /**
     * Scans linearly from the start and returns the first position whose getFirstLetter equals
     * letter exactly. A null list shows the "暂无信息" toast and, like a failed match, returns -1.
     */
    public int getIndex(List<AllCountry_Info> _list, String letter) {
        if (_list != null) {
            for (int i = 0; i < _list.size(); i++) {
                AllCountry_Info info = _list.get(i);
                if (info.getFirstLetter().equals(letter)) {
                    return i;
                }
            }
        } else {
            MyTools.doToastLong(SelectAllCountry_Activity.this, "暂无信息");
        }
        return -1;
    }

    /**
     * 搜索 与关键字相关的国家
     */
    private void doSearch(String _words) {

        List<AllCountry_Info> found = new ArrayList<>();

        // With nothing loaded yet, or an empty list, the screen is left as it is.
        if (infos.size() == 0) return;

        // Empty text after trimming leaves search mode and shows the full list again.
        if (_words.length() == 0) {
            isSearch = false;
            listCountry.setAdapter(new ListLiveCountryOrCity_Adapter(this, infos));
        } else {
            //遍历信息列表,进行搜索筛选
            for (int i = 0; i < infos.size(); i++) {
                AllCountry_Info info = infos.get(i);
                // Case-sensitive substring match on the country name; for example "an" keeps
                // "Japan" but not "Chile" or "JAPAN".
                if (info.getCountry().contains(_words)) {
                    found.add(info);
                }
            }
            //匹配成功
            if (found.size() > 0) {
                searchInfos = found;
                isSearch = true;
                listCountry.setAdapter(new ListLiveCountryOrCity_Adapter(this, searchInfos));
            } else {    //失败
                MyTools.doToastShort(this, "未搜索到与‘" + _words + "’相关的国家");
            }
        }

    }

    /**
     * 更新UI,通用
     */
    private void postUI(Message msg) {
        // The progress bar is hidden for every outcome, including NET_NULL and NET_FALSE.
        mProgressBar.setVisibility(View.GONE);
        switch (msg.what) {
            case MyConstant.NET_OK:
                //设置视图
                setView();
                break;
            case MyConstant.NET_NULL:
                //显示空列表提示
                linLoadPlace.setVisibility(View.VISIBLE);
                tvLoadPlace.setText("国家列表为空");
                break;
            case MyConstant.NET_FALSE:
                linLoadPlace.setVisibility(View.VISIBLE);
                // NET_FALSE carries the server message only when the server answered with a
                // non-200 code. onFailure and JSON errors send none, which shows the default text.
                tvLoadPlace.setText(msg.obj == null ? "请求失败！请检查网络" : msg.obj.toString());
                break;
        }
    }

    /**
     * Clearing the handler also cancels a search runnable still waiting from ScenicWather, since
     * it was posted through the same handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除所有应使 MyHandler 延时执行的消息,主要更新UI,以免内存泄漏
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 主线程内部类,在网络请求成功后,对UI信息进行更新
     * 内部类持有外部类的引用，可能导致在外部类 SelectAllCountry_Activity 生命周期结束后，内部类中运行的子线程得不到正确的处理。
     * 而且有可能因为持有外部类的引用，导致内存泄漏, 改为静态内部类，避免泄露
     */
    private static class MyHandler extends Handler {
        /**
         * Weak reference, so a queued message or delayed search does not keep a finished activity
         * reachable.
         */
        private WeakReference<SelectAllCountry_Activity> mActivity;

        MyHandler(SelectAllCountry_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message once the activity has been garbage collected.
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }

    //开启搜索延迟
    Runnable runnable = new Runnable() {
        // Reads words when it runs rather than when it was posted, so it searches the text from
        // the latest edit.
        @Override
        public void run() {
            doSearch(words.trim());
        }
    };

    class ScenicWather implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Debounce: each edit cancels the pending search and posts a new one 1000 ms out. Typing
         * "a" then "ab" within a second therefore runs a single search, for "ab".
         */
        @Override
        public void afterTextChanged(Editable editable) {
            //延迟搜索
            handler.removeCallbacks(runnable);
            words = editable.toString();
            handler.postDelayed(runnable, 1000);
        }
    }

}
