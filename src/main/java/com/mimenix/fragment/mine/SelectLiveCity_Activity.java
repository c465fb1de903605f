/*
 * Lists the cities of the country passed in the intent and returns the picked one to the caller,
 * as a living city or a service city depending on the "server_city" extra. onStart requests the
 * list over OkHttp, and the callback flattens the grouped JSON on a background thread. MyHandler
 * then calls postUI on the UI thread, which hides the progress bar and shows either the list or a
 * placeholder message. Search by city name and the letter side bar work on the loaded list, with
 * isSearch telling which of infos or searchInfos is on screen.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国家下的城市列表
 */
public class SelectLiveCity_Activity extends Activity implements View.OnClickListener, SiderBar.OnSiderTouchedListener,
		AdapterView.OnItemClickListener {
	private EditText etWordSearch;// 关键字搜索
	private TextView tvIndex;
	private ProgressBar mProgressBar;
	private LinearLayout linLoadPlace;
	private TextView tvLoadPlace;

	/**
	 * Read from the "country" extra in onCreate, which runs before onStart sends the request, and
	 * placed unchanged into the URL as the country parameter.
	 */
	private String country = "";
	private String mType;// 跳转的类型（非空为服务城市，否则是居住城市）

	/**
	 * Service cities the caller already has, from the "data" extra; it may be null and is only
	 * used to refuse a duplicate pick.
	 */
	private List<AllCountry_Info> serviceCities;
	private List<AllCountry_Info> infos = new ArrayList<>();
	/**
	 * Last non-empty filter result, only read while isSearch is true.
	 */
	private List<AllCountry_Info> searchInfos = null;
	private String words = "";  //取得的检索字符串
	/**
	 * True only while the adapter shows searchInfos; each setAdapter path sets it to match, so
	 * click and jump positions index the shown list.
	 */
	private boolean isSearch = false;

	private ListView listCity;
	/**
	 * Created on the UI thread with the activity, so postUI and the debounce runnable run there.
	 */
	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_livecity);
		initViews();
		country = getIntent().getStringExtra("country");
		mType = getIntent().getStringExtra("server_city");
		serviceCities = (List<AllCountry_Info>)getIntent().getSerializableExtra("data");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this screen reloads the list; infos is
		// replaced only when the new data arrives (message 49).
		getAllCity();
	}
	
	private void initViews() {
		linLoadPlace = (LinearLayout) findViewById(R.id.lin_load_placeholder);
		tvLoadPlace = (TextView) findViewById(R.id.tv_load_placeholder);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_liveCity);
		
		etWordSearch = (EditText) findViewById(R.id.et_selectLiveCity_word);
		SiderBar sidBar = (SiderBar) findViewById(R.id.siderbar_liveCity);
		tvIndex = (TextView) findViewById(R.id.tvLiveCity_index);
		listCity = (ListView) findViewById(R.id.recycler_liveCity);
		
		findViewById(R.id.ivBack_liveCity).setOnClickListener(this);
		sidBar.setOnSiderTouchedListener(this);
		listCity.setOnItemClickListener(this);
		etWordSearch.addTextChangedListener(new ScenicWather());
		etWordSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.w("hurry", "监听 回车事件：" + actionId);
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//搜索方法
					words = etWordSearch.getText().toString();
					doSearch(words.trim());
					MyTools.hideKeyBord(SelectLiveCity_Activity.this);
				}
				return false;
			}
		});

	}

	/**
	 * Shows the full list; callers must set isSearch to false first, as postUI does.
	 */
	private void setView() {
		ListLiveCountryOrCity_Adapter adapter = new ListLiveCountryOrCity_Adapter(this, infos);
		listCity.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_liveCity: {
			finish();
			break;
		}
		}
	}
	
	private void getAllCity() {
		final List<AllCountry_Info> list = new ArrayList<>();
		String url = UrlTools.get_all_city2 + "?country=" + country;
		Log.w("hurry", "居住城市url:"+url);
		// The user id and token are appended after the log line, so the logged URL does not
		// include them.
		url += MyTools.userIdAndToken(this);
		Request request = new Request.Builder().url(url).build();
		((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry", "onFailure：" + e.getMessage());
				handler.sendEmptyMessage(MyConstant.NET_FALSE);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String res = response.body().string();
				Log.w("hurry", "onResponse：" + res);
				try {
					JSONObject object = new JSONObject(res);
					if (object.getInt("code") == 200) {
						
						// result is an array of groups, each an array of cities, and it is
						// flattened into a new list in server order.
						JSONArray groupArray = object.getJSONArray("result");
						// An empty group array is sent as NET_NULL, but groups that are all empty
						// still go as NET_OK with an empty list.
						if (groupArray.length() > 0) {
							for (int i = 0; i < groupArray.length(); i++) {
								JSONArray array = groupArray.getJSONArray(i);
								if (array.length() > 0) {
									for (int n = 0; n < array.length(); n++) {
										JSONObject obj = array.getJSONObject(n);

										AllCountry_Info info = new Gson().fromJson(obj.toString(), AllCountry_Info.class);
										list.add(info);
									}
								}
							}
							
							handler.obtainMessage(MyConstant.NET_OK, list).sendToTarget();
							
						} else {
							handler.sendEmptyMessage(MyConstant.NET_NULL);
						}
					} else {
						// On a server error the server's message rides along as obj, so postUI
						// shows it instead of the default text.
						Message msg = new Message();
						msg.what = MyConstant.NET_FALSE;
						msg.obj = object.getString("message");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// A parse error sends NET_FALSE with no obj, so postUI falls back to the
					// default network text.
					handler.sendEmptyMessage(MyConstant.NET_FALSE);
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Empty type: return the living city as plain extras with RESULT_LIVECITY. Otherwise return the
		// whole item with RESULT_SERVERCITY for a service city.
		if (TextUtils.isEmpty(mType)) {
			if (isSearch) {
				intent.putExtra("city", searchInfos.get(position).getCity());
				intent.putExtra("code", searchInfos.get(position).getCode());
				intent.putExtra("countryCode", searchInfos.get(position).getCountryCode());
			} else {
				intent.putExtra("city", infos.get(position).getCity());
				intent.putExtra("code", infos.get(position).getCode());
				intent.putExtra("countryCode", infos.get(position).getCountryCode());
			}
			setResult(MyConstant.RESULT_LIVECITY, intent);
		} else {
			AllCountry_Info cityInfo;
			if (isSearch) cityInfo = searchInfos.get(position);
			else cityInfo = infos.get(position);

			// A pick whose city name equals one already in serviceCities is refused with a toast,
			// and the screen stays open without a result. Example: with city A already chosen,
			// tapping A returns nothing.
			if (serviceCities != null) {
				for (int i = 0; i < serviceCities.size(); i++) {
					if (serviceCities.get(i).getCity().equals(cityInfo.getCity())) {
						MyTools.doToastShort(SelectLiveCity_Activity.this, "已选中该服务城市");
						return;
					}
				}
			}
			// The whole item travels under "data" with RESULT_SERVERCITY rather than as separate
			// fields.
			intent.putExtra("data", cityInfo);
			setResult(MyConstant.RESULT_SERVERCITY, intent);
		}
		finish();
	}

	@Override
	public void onSiderTouched(String letter) {
		// getIndex gives the first item whose first letter equals the touched letter, or -1 if
		// none does, in the list on screen.
		listCity.setSelection(getIndex(isSearch ? searchInfos : infos, letter));
		tvIndex.setVisibility(View.VISIBLE);
		tvIndex.setText(letter);
	}

	@Override
	public void onSiderStop() {
		Log.w("hurry", "onSiderStop");
		tvIndex.setVisibility(View.GONE);
	}

	/**
	 * Scans for the first entry whose getFirstLetter equals letter exactly, case included.
	 * Example: first letters B, S, S at 0, 1, 2 and letter S give 1. No match gives -1; a null
	 * list shows a toast and also gives -1.
	 */
	public int getIndex(List<AllCountry_Info> list, String letter) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				AllCountry_Info info = list.get(i);
				if (info.getFirstLetter().equals(letter)) {
					return i;
				}
			}
		} else {
			MyTools.doToastLong(this, "暂无信息");
		}
		return -1;
	}

	// 搜索关键词
	private void doSearch(String dKey) {
		// Does nothing until a list has loaded. An empty key restores the full list; otherwise it
		// keeps cities whose name contains the key as a case-sensitive substring. No match keeps
		// the current list and filter state and only shows a toast.
		List<AllCountry_Info> found = new ArrayList<>();

		if (infos.size() != 0) {
			if (dKey.length() == 0) {
				isSearch = false;
				listCity.setAdapter(new ListLiveCountryOrCity_Adapter(this, infos));
			} else {
				for (int i = 0; i < infos.size(); i++) {// 循环操作
					AllCountry_Info info = infos.get(i);
					if (info.getCity().contains(dKey)) {
						found.add(info);
					}
				}
				if (found.size() > 0) {// 若关键字搜索到，刷新
					searchInfos = found;
					isSearch = true;
					listCity.setAdapter(new ListLiveCountryOrCity_Adapter(this, searchInfos));
				} else {
					MyTools.doToastShort(this, "未搜索到与‘"+dKey+"’相关的国家");
				}
			}
		}
	}

	Runnable runnable = new Runnable() { // 实现runnable接口
		@Override
		public void run() {
			// Reads words when it runs, so it searches the text as it stands one second after the
			// last change.
			doSearch(words.trim());
		}
	};

	class ScenicWather implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Each change cancels the pending search and reposts it, so a burst of typing triggers
			// a single search one second after the last keystroke.
			handler.removeCallbacks(runnable);
			words = s.toString();
			handler.postDelayed(runnable, 1000);
		}
	}

	/**
	 * 刷新方法（49 成功，98 列表为空，147 请求失败）
	 */
	private void postUI(Message msg) {
		// The progress bar is hidden for every message, whatever its what value.
		mProgressBar.setVisibility(View.GONE);
		switch (msg.what) {
		case MyConstant.NET_OK: {
			// The loaded list replaces the old one, and any filter is cleared before it is shown.
			infos = (List<AllCountry_Info>) msg.obj;
			isSearch = false;
			setView();
			break;
		}
		case MyConstant.NET_NULL: {
			linLoadPlace.setVisibility(View.VISIBLE);
			tvLoadPlace.setText("当前区域城市列表为空");
			break;
		}
		case MyConstant.NET_FALSE: {
			linLoadPlace.setVisibility(View.VISIBLE);
			tvLoadPlace.setText((msg.obj == null)?"请求失败！请检查网络":msg.obj.toString());
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued messages and the pending search so neither runs after destroy.
		handler.removeCallbacksAndMessages(null);
	}


	/**
	 * Keeps only a weak reference, so a message still queued does not hold a finished activity;
	 * once the activity is collected, messages are dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<SelectLiveCity_Activity> mActivity;

		MyHandler(SelectLiveCity_Activity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mActivity.get() != null) mActivity.get().postUI(msg);
		}
	}

}
