/*
 * Lets the user pick a country from a list loaded from the server, then returns its name and
 * district id to the calling activity. Each onResume shows a loading dialog and starts an OkHttp
 * request. The callback parses the response on a background thread and hands the finished list to
 * MyHandler, whose postUI runs on the UI thread to dismiss the dialog and fill the list. The
 * search box filters the loaded list by name, either after a one-second pause in typing or at once
 * on the keyboard's search action. The side bar jumps to the first entry of a letter, and isSearch
 * tells clicks and jumps which list is on screen.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.ListCountry_Adapter;
import com.mimenix.info.CountryInfo;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.views.SiderBar;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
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

/**
 * 国家选择界面
 */
public class SelectCountry_Activity extends Activity implements View.OnClickListener, SiderBar.OnSiderTouchedListener, AdapterView.OnItemClickListener {
	private EditText etWordSearch;// 关键字搜索
	private ListView listCountry;
	private TextView tvIndex;

	/**
	 * Replaced on the UI thread by each loaded list (message 49), which the OkHttp callback builds
	 * apart; the UI thread reads it for the adapter, the side bar and item clicks.
	 */
	private List<CountryInfo> infos = new ArrayList<>();
	/**
	 * Last non-empty filter result; it is only read while isSearch is true.
	 */
	private List<CountryInfo> searchInfos = null;
	private String words = "";  //取得的检索字符串
	/**
	 * True only while the adapter shows searchInfos; every setAdapter call in this class sets it
	 * to match, so positions in onItemClick and onSiderTouched point into the list on screen.
	 */
	private boolean isSearch = false;
	/**
	 * Set in onResume; postUI dismisses it and sets it to null, so a later message does not
	 * dismiss it again.
	 */
	private Dialog animDialog = null;

	/**
	 * Keys read from the server's result object, in this order, so the list comes out grouped A to
	 * Z; entries under any other key are not loaded.
	 */
	private String[] indexs = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	/**
	 * Created while the activity is built on the UI thread, so its messages and the debounce
	 * runnable run on that thread.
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
		// Runs on each return to the screen, so the dialog and the request start again every time.
		animDialog = MyTools.showAnim(this, getLayoutInflater());
		getCountryData();

		if (Build.VERSION.SDK_INT > 20) MobclickAgent.onResume(this);
	}
	
	private void initViews() {
		etWordSearch = (EditText) findViewById(R.id.et_selectCountry_word);
		listCountry = (ListView) findViewById(R.id.lvSel_country);
		SiderBar sidBar = (SiderBar) findViewById(R.id.siderbar);
		tvIndex = (TextView) findViewById(R.id.tvCountry_index);
		
		listCountry.setOnItemClickListener(this);
		
		findViewById(R.id.ivSel_country_back).setOnClickListener(this);
		sidBar.setOnSiderTouchedListener(this);
		etWordSearch.addTextChangedListener(new ScenicWather());

		etWordSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.w("hurry", "监听 回车事件：" + actionId);
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//搜索方法
					words = etWordSearch.getText().toString();
					doSearch(words.trim());
					MyTools.hideKeyBord(SelectCountry_Activity.this);
				}
				return false;
			}
		});
	}
	
	// 获取国家
	private void getCountryData() {
		// Filled only inside the callback and handed whole to the UI thread in the message, so the
		// UI thread never reads a half-filled list.
		final List<CountryInfo> list = new ArrayList<>();
		OkHttpClient client = ((MyApplication) getApplication()).getClient();
		Request request = new Request.Builder().url(UrlTools.country_list).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessage(MyConstant.NET_FALSE);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				Log.w("hurry", "返回：" + result);
				try {
					JSONObject json = new JSONObject(result);
					// Any code other than 200 is reported as a failure.
					if (json.getInt("code") == 200) {
						JSONObject objMap = json.getJSONObject("result");
						for (String index : indexs) {
							if (objMap.has(index)) {
								JSONArray countryArray = objMap.getJSONArray(index);
								for (int n = 0; n < countryArray.length(); n++) {
									JSONObject obj = countryArray.getJSONObject(n);
									// Each object becomes a CountryInfo through Gson, in server
									// order within its letter.
									CountryInfo info = new Gson().fromJson(obj.toString(), CountryInfo.class);
									list.add(info);
									Log.w("hurry", "返回 guojia：" + obj.toString());
								}
							}
						}
						
						// An empty result still goes as a success with an empty list; this method
						// never sends NET_NULL.
						handler.obtainMessage(MyConstant.NET_OK, list).sendToTarget();
					} else {
						handler.sendEmptyMessage(MyConstant.NET_FALSE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSel_country_back: {
			finish();
			break;
		}
		}
	}

	@Override
	public void onSiderTouched(String letter) {
		listCountry.setSelection(getIndex(isSearch ? searchInfos : infos, letter));
		tvIndex.setVisibility(View.VISIBLE);
		tvIndex.setText(letter);
	}

	@Override
	public void onSiderStop() {
		Log.w("hurry", "onSiderStop");
		tvIndex.setVisibility(View.GONE);
	}

	/**
	 * Scans for the first entry whose pinyin starts with letter, compared case-sensitively; with
	 * entries ordered A to Z this is the start of that letter's group. Example: pinyin starting B,
	 * C, C at 0, 1, 2 and letter C give 1. No match gives -1; a null list shows a toast and also
	 * gives -1.
	 */
	public int getIndex(List<CountryInfo> list, String letter) {

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				CountryInfo info = list.get(i);
				Log.w("hurry", "touch:" + info.getPinyin() + " = " + letter);
				if (info.getPinyin().substring(0, 1).equals(letter)) {
					return i;
				}
			}
		} else {
			MyTools.doToastLong(this, "暂无信息");
		}
		return -1;
	}

	// 结果返回
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes searchInfos or infos according to isSearch, matching the adapter on
		// screen; result code 11 carries the name under "country" and the id under "districtId".
		Intent intent = new Intent();

		if (isSearch) {
			intent.putExtra("country", searchInfos.get(position).getDistrictName());
			intent.putExtra("districtId", searchInfos.get(position).getDistrictId());
		} else {
			intent.putExtra("country", infos.get(position).getDistrictName());
			intent.putExtra("districtId", infos.get(position).getDistrictId());
		}

		setResult(11, intent);
		finish();
	}

	/**
	 * 刷新主界面的显示（49 成功，98 列表为空，147 访问失败）
	 */
	private void postUI(Message msg) {
		if (animDialog != null) {
			animDialog.dismiss();
			animDialog = null;
		}
		switch (msg.what) {
		case MyConstant.NET_OK: {
			// 设置适配器
			infos = (List<CountryInfo>) msg.obj;
			isSearch = false;
			listCountry.setAdapter(new ListCountry_Adapter(this, infos));
			break;
		}
		case MyConstant.NET_NULL: {
			MyTools.doToastShort(this, "国家列表为空！");
			break;
		}
		case MyConstant.NET_FALSE: {
			MyTools.doToastShort(this, "访问失败！");
			break;
		}
		}
	}
	
	// 输入监听，停止输入一秒后搜索
	class ScenicWather implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Each change cancels the pending search and posts a new one, so only the latest text
			// is searched, one second after typing stops; typing "ab" within a second runs a
			// single search for "ab".
			handler.removeCallbacks(runnable);
			words = s.toString();
			handler.postDelayed(runnable, 1000);
		}
	}

	// 搜索关键词
	private void doSearch(String dKey) {
		// Does nothing until a list has loaded. An empty key restores the full list; otherwise it
		// keeps entries whose name contains the key as a case-sensitive substring. No match leaves
		// the current list on screen and shows a toast, so isSearch and searchInfos keep their old
		// values.
		List<CountryInfo> found = new ArrayList<>();

		if (infos.size() != 0) {
			if (dKey.length() == 0) {
				isSearch = false;
				listCountry.setAdapter(new ListCountry_Adapter(this, infos));
			} else {
				for (int i = 0; i < infos.size(); i++) {// 循环操作
					CountryInfo info = infos.get(i);
					if (info.getDistrictName().contains(dKey)) {
						found.add(info);
					}
				}
				if (found.size() > 0) {// 若关键字搜索到，刷新
					searchInfos = found;
					isSearch = true;
					listCountry.setAdapter(new ListCountry_Adapter(this, searchInfos));
				} else {
					MyTools.doToastShort(this, "未搜索到与‘"+dKey+"’相关的国家");
				}
			}
		}
	}

	/**
	 * Reads words when it runs rather than when it is posted, so it always searches the latest
	 * text.
	 */
	Runnable runnable = new Runnable() { // 实现runnable接口
		@Override
		public void run() {
			doSearch(words.trim());
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT > 20) MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages and the pending search, so neither reaches postUI or doSearch
		// after destroy.
		handler.removeCallbacksAndMessages(null);
	}


	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; once the
	 * activity is collected, messages are ignored.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<SelectCountry_Activity> mActivity;

		MyHandler(SelectCountry_Activity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mActivity.get() != null) mActivity.get().postUI(msg);
		}
	}
}
