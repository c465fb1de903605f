/*
 * Lets the user pick a city from a list fetched for the country code stored in shared preferences,
 * then returns the city name and code to the caller. getCityData runs on every resume. Its OkHttp
 * callback flattens grouped city arrays into one list and sends it through MyHandler to postUI on
 * the main thread, which makes it the list shown. Typing filters that list after a one-second
 * pause, or at once on the keyboard's search action. A side bar jumps to a first letter, and
 * isSearch decides whether clicks and jumps use the full list or the filtered one.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.ListCity_Adapter;
import com.mimenix.info.SelectCityInfo;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.views.SiderBar;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCity_Activity extends Activity implements View.OnClickListener,
		SiderBar.OnSiderTouchedListener, AdapterView.OnItemClickListener{

	private TextView tvTitle, tvIndex;
	private ImageView ivBack;
	private ListView listCity;
	/**
	 * infos is the full list from the last successful reply; searchInfos holds the last non-empty
	 * filter result and is read only while isSearch is true.
	 */
	private List<SelectCityInfo> infos = new ArrayList<SelectCityInfo>(), searchInfos = null;
	private EditText etWordSearch;
	private SiderBar sidBar;
	/**
	 * Latest text from the search box, shared between the text watcher and the delayed search
	 * runnable.
	 */
	private String words = "";
	private boolean isSearch = false;
	/**
	 * Holds the activity through a weak reference, so pending messages do not keep a finished
	 * activity alive; messages for a collected activity are dropped.
	 */
	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_country);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getCityData();
	}

	private void initViews() {
		etWordSearch = (EditText) findViewById(R.id.et_selectCountry_word);
		tvTitle = (TextView) findViewById(R.id.tvTitle_select_country);
		listCity = (ListView) findViewById(R.id.lvSel_country);
		ivBack = (ImageView) findViewById(R.id.ivSel_country_back);
		sidBar = (SiderBar) findViewById(R.id.siderbar);
		tvIndex = (TextView) findViewById(R.id.tvCountry_index);

		tvTitle.setText("选择城市");

		listCity.setOnItemClickListener(this);
		ivBack.setOnClickListener(this);
		sidBar.setOnSiderTouchedListener(this);

		etWordSearch.addTextChangedListener(new ScenicWather());
		
		etWordSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.w("hurry", "监听 回车事件：" + actionId);
				// 点击搜索按钮之后的回调
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The search action runs the filter immediately instead of waiting for the
					// delay, then hides the keyboard.
					words = etWordSearch.getText().toString();
					doSearch(words.trim());
					MyTools.hideKeyBord(SelectCity_Activity.this);
				}
				 
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.ivSel_country_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void getCityData() {
		SharedPreferences sp = getSharedPreferences("shared_iqdod",
				Context.MODE_PRIVATE);
		// An empty code is sent when none has been stored.
		String _countryCode = sp.getString("countryCode", "");

		// The list shown stays until the reply's list replaces it (message 49).
		String _url = UrlTools.city_list2 + "?countryCode=" + _countryCode + 
				MyTools.userIdAndToken(this);

		Log.w("hurry", "网路请求国家列表:countryCode=" + _countryCode);

		OkHttpClient client = ((MyApplication)getApplication()).getClient();
		Request request = new Request.Builder().url(_url).build();
		
		client.newCall(request).enqueue(new okhttp3.Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessage(MyConstant.NET_FALSE);
			}
			
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String result = response.body().string();
				Log.w("hurry", "返回：" + result);

				try {
					JSONObject _json = new JSONObject(result);
					if (_json.getInt("code") == 200) {
						// result is an array of groups, each an array of city objects, flattened
						// in order; [[A,B],[C]] gives A, B, C.
						JSONArray cityGroups = _json.getJSONArray("result");
						List<SelectCityInfo> list = new ArrayList<SelectCityInfo>();
						if(cityGroups.length() > 0){
							for (int i = 0; i < cityGroups.length(); i++) {
								JSONArray array = cityGroups.getJSONArray(i);
								if(array.length() > 0){
									for (int n = 0; n < array.length(); n++) {
										
										JSONObject obj = array.getJSONObject(n);
										SelectCityInfo info = new Gson()
												.fromJson(obj.toString(),SelectCityInfo.class);
										Log.w("hurry", "返回 城市：" + obj.toString());
										
										// With no type extra every city is kept; with any type
										// extra the entry named "全国" is left out. The same extra
										// chooses the result code in onItemClick.
										if(getIntent().getStringExtra("type") == null){
											list.add(info);
											
										}else if(getIntent().getStringExtra("type") != null 
												&& !info.getCity().equals("全国")){
											list.add(info);
										}
									}
								}
							}
							// Sent when the outer array is non-empty, even if every group was
							// empty or filtered out; the list becomes infos on the main thread.
							handler.sendMessage(handler.obtainMessage(MyConstant.NET_OK, list));
							
						}else{
							handler.sendEmptyMessage(MyConstant.NET_NULL);
						}
					} else {
						// A non-200 reply carries the server's message text, which postUI shows as
						// the toast.
						Message msg = new Message();
						msg.what = MyConstant.NET_FALSE;
						msg.obj = _json.getString("message");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(MyConstant.NET_FALSE);
					e.printStackTrace();
				}
			}
		
		});
	}

	@Override
	public void onSiderTouched(String s) {
		// Jumps to the first city with the touched letter in whichever list is showing, and shows
		// the letter in an overlay until onSiderStop hides it.
		listCity.setSelection(getIndex(isSearch ? searchInfos : infos, s));
		tvIndex.setVisibility(View.VISIBLE);
		tvIndex.setText(s);
	}

	@Override
	public void onSiderStop() {
		Log.w("hurry", "onSiderStop");

		tvIndex.setVisibility(View.GONE);
	}

	public int getIndex(List<SelectCityInfo> _list, String s) {

		int index = -1;
		if (_list != null) {
			// "全国" has no first letter and is never matched. Returns -1 when nothing matches.
			for (int i = 0; i < _list.size(); i++) {
				SelectCityInfo info = _list.get(i);
				if (s.equals(info.getFirstLetter())) {
					index = i;
					return index;
				}
			}
		} else {
			MyTools.doToastLong(this, "暂无信息");
		}
		return index;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		Intent intent = new Intent();
		// position refers to the list currently in the adapter, so isSearch chooses which list to
		// read from.
		if(isSearch){
			intent.putExtra("city", searchInfos.get(position).getCity());
			intent.putExtra("code", searchInfos.get(position).getCode());
		}else{
		
			intent.putExtra("city", infos.get(position).getCity());
			intent.putExtra("code", infos.get(position).getCode());
		}
		// Result code 11 when started without a type extra, 19 with one.
		setResult(getIntent().getStringExtra("type") == null ? 11:19, intent);
		finish();
		
	}

	class ScenicWather implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Each edit cancels the pending search and schedules a new one, so the filter runs
			// once, 1000 ms after typing stops.
			handler.removeCallbacks(runnable);
			words = editable.toString();
			handler.postDelayed(runnable, 1000);
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			doSearch(words.trim());
		}
	};
	
	/**
	 * Does nothing until the city list has loaded. Blank input restores the full list. Otherwise
	 * it keeps the cities whose name contains the text, e.g. "州" matches "广州" and "杭州". When
	 * nothing matches, the current list stays and a toast is shown.
	 */
	private void doSearch(String _words){
		
		List<SelectCityInfo> found = new ArrayList<SelectCityInfo>();
		if (infos.size() != 0) {
			if (_words.length() == 0) {
				isSearch = false;
				listCity.setAdapter(new ListCity_Adapter(this, infos));
				
			} else {
				for (int i = 0; i < infos.size(); i++) {
					SelectCityInfo info = infos.get(i);
					if (info.getCity().contains(_words)) {
						found.add(info);
					}
				}
				if(found.size() > 0){
					searchInfos = found;
					isSearch = true;
					listCity.setAdapter(new ListCity_Adapter(this, searchInfos));
				}else{
					MyTools.doToastShort(this, "未搜索到与‘" + _words + "’相关的国家");
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void postUI(final Message msg){
		switch (msg.what) {

		case MyConstant.NET_OK:
			// A new reply replaces the full list and clears any active search, so the list shown
			// goes back to all cities.
			infos = (List<SelectCityInfo>) msg.obj;
			isSearch = false;
			listCity.setAdapter(new ListCity_Adapter(this, infos));
			break;

		case MyConstant.NET_NULL:
			MyTools.doToastShort(this, "国家列表为空！");
			break;
		case MyConstant.NET_FALSE:
			// msg.obj is null after a network or JSON failure, so the generic text is shown then.
			MyTools.doToastShort(this, msg.obj == null ? "访问失败！" : msg.obj.toString());
			break;
		default:
			break;
		}
	}
	
	private static class MyHandler extends Handler {
		
		 private WeakReference<SelectCity_Activity> mActivity;
		 MyHandler(SelectCity_Activity av) {
			 mActivity = new WeakReference<SelectCity_Activity>(av);
		 }

		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 SelectCity_Activity activity = mActivity.get();
			 if(activity != null){
				 activity.postUI(msg);
			 }
		 }
	}
	
	 @Override
	 protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed search and any reply messages not yet delivered.
		handler.removeCallbacksAndMessages(null);
	 }
}
