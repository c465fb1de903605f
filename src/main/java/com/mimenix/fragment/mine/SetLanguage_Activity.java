/*
 * Follows the same flow as the job picker, but for languages. An OkHttp request fills languages on
 * a background thread, and MyHandler hands NET_OK to initData on the main thread. initData marks
 * names from the "languages" extra as selected and appends unknown ones as custom entries. Taps
 * toggle server entries between types 1 and 3, the delete icon removes custom entries, and the
 * input cell or touch area appends new ones; each change replaces the grid adapter. Nothing here
 * counts selections, so there is no limit of three, and confirm broadcasts the slash-joined result
 * under the key "language" with action "apply_guide_language_action".
 */
package com.mimenix.fragment.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.info.JobInfo;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;
import com.umeng.analytics.MobclickAgent;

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

public class SetLanguage_Activity extends Activity implements View.OnClickListener {
	/**
	 * Language names stored as JobInfo, reusing its types: 1 is an unselected server entry, 2 is
	 * custom, 3 is selected; the grid shows one extra input cell after the last entry.
	 */
	private List<JobInfo> languages;
	private String custom = "";
	/**
	 * Assigned whenever the adapter draws its input cell; null until then.
	 */
	private EditText etCustom;
	private GridView gridLanguage;

	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_language);
		initViews();
		getLanguages();
	}

	private void initViews() {
		gridLanguage = (GridView) findViewById(R.id.grid_language);
		findViewById(R.id.lin_language_touch).setOnClickListener(this);
		findViewById(R.id.ivBack_language).setOnClickListener(this);
		findViewById(R.id.tvSure_language).setOnClickListener(this);
	}

	private void initData() {
		// Read under the key "languages"; an empty string shows the server list with nothing
		// selected.
		String _languages = getIntent().getStringExtra("languages");
		if (_languages.length() == 0) {
			gridLanguage.setAdapter(new JobAdapter());
		} else {
			// Filled inside the marking loop with every server name, so the following loop appends
			// as custom only the tags that equal none of them; e.g. "English/Thai" against
			// ["English"] adds Thai as type 2.
			String[] languageNames = new String[languages.size()];
			String[] _tags = _languages.split("/");
			for (int i = 0; i < languages.size(); i++) {
				Log.w("hurry", "i=" + i + "  语言大小=" + languageNames.length + " / 数据集大小="
						+ languages.size());
				languageNames[i] = languages.get(i).getProName();
				for (String _tag : _tags) {
					if (_tag.equals(languages.get(i).getProName())) {
						languages.set(i, new JobInfo(languages.get(i)
								.getProName(), 3));
					}
				}
			}
			// Tags that no server language equals are appended as custom entries. As in the job
			// screen, the match is by equality.
			for (String _tag : _tags) {
				if (!isHave(languageNames, _tag)) {
					languages.add(new JobInfo(_tag, 2));
				}
			}
			gridLanguage.setAdapter(new JobAdapter());
		}
	}

	/**
	 * Matches by exact equality, so "Thai" does not match "Thai (basic)".
	 */
	public static boolean isHave(String[] strs, String s) {
		boolean flag = false;
		for (String str : strs) {
			if (str.equals(s)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack_language:
			finish();
			break;
		case R.id.tvSure_language:
			// Empty when no entry has type 2 or 3, so nothing is broadcast and the screen stays
			// open.
			if (getTag().length() == 0) {
				MyTools.doToastShort(this, "未选择语言");
				break;
			}
			Intent intent = new Intent("apply_guide_language_action");
			intent.putExtra("language", getTag());
			sendBroadcast(intent);
			finish();
			break;
		case R.id.lin_language_touch:
			// Commits the input text the same way as the Done key; a null etCustom means the input
			// cell has not been drawn yet.
			if (etCustom != null) {
				custom = etCustom.getText().toString();
			} else {
				break;
			}
			if (custom.length() > 0) {
				if (custom.length() > 0) {
					languages.add(new JobInfo(custom, 2));
					gridLanguage.setAdapter(new JobAdapter());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Joins the names of type 3 and type 2 entries in list order with "/", dropping the trailing
	 * slash: English(3), French(1), Thai(2) give "English/Thai".
	 */
	private String getTag() {
		String tag;
		StringBuilder buffer = new StringBuilder("");
		for (int i = 0; i < languages.size(); i++) {
			if (languages.get(i).getJobType() == 3
					|| languages.get(i).getJobType() == 2) {
				buffer.append(languages.get(i).getProName()).append("/");
			}
		}
		if (buffer.length() == 0) {
			tag = "";
		} else {
			tag = buffer.toString().substring(0, buffer.length() - 1);
			Log.w("hurry", tag);
		}
		return tag;
	}

	private void getLanguages() {
		// A fresh list for each request; the callback fills it from each result object's
		// "language" field before NET_OK is sent.
		languages = new ArrayList<>();
		String baseUrl = UrlTools.get_language;
		String url = baseUrl
				+ MyTools.userIdAndToken2(this);
		Log.w("hurry", "职业url:" + baseUrl);
		Request request = new Request.Builder().url(url).build();
		((MyApplication) getApplication()).getClient().newCall(request)
				.enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Log.w("hurry", "onFailure：" + e.getMessage());
						// A failure whose message is null sends nothing, so no toast appears.
						if (e.getMessage() != null) {
							Message msg = new Message();
							msg.what = MyConstant.NET_FALSE;
							msg.obj = e.getMessage();
							handler.sendMessage(msg);
						}
					}
					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String res = response.body().string();
						Log.w("hurry", "onResponse：" + res);
						try {
							JSONObject object = new JSONObject(res);
							if (object.getInt("code") == 200) {
								JSONArray array = object.getJSONArray("result");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									JobInfo info = new JobInfo(
											obj.getString("language"), 1);
									languages.add(info);
								}
								handler.sendEmptyMessage(MyConstant.NET_OK);
							} else {
								Message msg = new Message();
								msg.what = MyConstant.NET_FALSE;
								msg.obj = object.getString("message");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// Parse errors send the exception message as obj, so postUI can toast
							// it.
							Message msg = new Message();
							msg.what = MyConstant.NET_FALSE;
							msg.obj = e.getMessage();
							handler.sendMessage(msg);
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Runs on the main thread through MyHandler; NET_OK builds the grid, and NET_FALSE toasts the
	 * text carried in msg.obj.
	 */
	private void postUI(Message msg) {
		switch (msg.what) {
		case MyConstant.NET_OK:
			initData();
			break;
		case MyConstant.NET_FALSE:
			MyTools.doToastShort(this, msg.obj.toString());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending messages so that postUI does not run on a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

	private static class MyHandler extends Handler {

		/**
		 * Weak so that a queued message does not hold a finished activity; messages that arrive
		 * after it is cleared are dropped.
		 */
		private WeakReference<SetLanguage_Activity> mActivity;

		MyHandler(SetLanguage_Activity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mActivity.get() != null) {
				mActivity.get().postUI(msg);
			}
		}
	}

	@SuppressLint("InflateParams")
	class JobAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The extra cell past the last language is the input box.
			return languages.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return languages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 2 marks the input cell at index languages.size(); every entry is type 1.
			return position == languages.size() ? 2 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@SuppressWarnings("NullableProblems")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View itemView;
			if (getItemViewType(position) == 1) {
				itemView = getLayoutInflater().inflate(R.layout.item_tag, null);
				TextView tvTag = (TextView) itemView
						.findViewById(R.id.tvItem_tagName);
				ImageView ivDel = (ImageView) itemView
						.findViewById(R.id.ivItem_custom_del);
				final JobInfo info = languages.get(position);
				if (info.getJobType() == 1) {// 未选中
					tvTag.setTextColor(getResources().getColor(
							R.color.black_title));
					tvTag.setBackgroundResource(R.drawable.text_white_gray);
					ivDel.setVisibility(View.GONE);
				} else if (info.getJobType() == 2) {// 自定义
					tvTag.setTextColor(getResources().getColor(R.color.white));
					tvTag.setBackgroundResource(R.drawable.text_blue);
					ivDel.setVisibility(View.VISIBLE);
				} else if (info.getJobType() == 3) {// 已选中
					tvTag.setTextColor(getResources().getColor(R.color.white));
					tvTag.setBackgroundResource(R.drawable.text_blue);
					ivDel.setVisibility(View.GONE);
				}
				tvTag.setText(info.getProName());

				tvTag.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Log.w("hurry", "位置：" + position);
						// Selection has no cap here; tapping a server name flips it between 1 and
						// 3, and custom entries ignore taps.
						if (info.getJobType() == 1) {// 未选中
							languages.set(position, new JobInfo(info
									.getProName(), 3));
							gridLanguage.setAdapter(new JobAdapter());

						} else if (info.getJobType() == 3) {// 已选中
							languages.set(position, new JobInfo(
									info.getProName(), 1));
							gridLanguage.setAdapter(new JobAdapter());
						}
					}
				});

				ivDel.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only custom entries show this icon; the rebuilt adapter gives the later
						// entries their shifted positions.
						languages.remove(position);
						gridLanguage.setAdapter(new JobAdapter());
					}
				});
			} else {
				itemView = getLayoutInflater().inflate(
						R.layout.item_tag_custom, null);
				etCustom = (EditText) itemView.findViewById(R.id.etItem_tagName);
				etCustom.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						Log.w("hurry", "监听 回车事件：" + actionId);
						// 6 is EditorInfo.IME_ACTION_DONE; returning false leaves the event
						// unconsumed.
						if (actionId == 6) {// 回车键
							custom = etCustom.getText().toString();
							if (custom.length() > 0) {
								if (custom.length() > 0) {
									languages.add(new JobInfo(custom, 2));
									gridLanguage.setAdapter(new JobAdapter());
								}
							}
						}
						return false;
					}
				});

			}
			return itemView;
		}
	}
}
