/*
 * Lets the user pick up to three job names from a server list, plus names they type in, and then
 * broadcasts the choice. onCreate builds the views and starts an OkHttp request that fills jobs on
 * a background thread. MyHandler moves the result to the main thread, where postUI calls initData.
 * initData marks the names passed in the "jobs" extra as selected and appends any unknown ones as
 * custom entries. Every later change edits jobs and replaces the grid's adapter so the whole grid
 * redraws, and the confirm button sends the slash-joined choice in an "apply_guide_job_action"
 * broadcast.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class SetJob_Activity extends Activity implements View.OnClickListener {
	/**
	 * Entries have type 1 (unselected server name), 2 (custom) or 3 (selected server name); the
	 * adapter's last cell, one past the end of this list, is the input box.
	 */
	private List<JobInfo> jobs;
	private GridView gridJob;
	/**
	 * Set each time the adapter draws its input cell, so it stays null until the grid first draws
	 * that cell.
	 */
	private EditText etCustom;
	private ProgressBar progressBar;
	private String custom = "";

	/**
	 * Created along with the activity on the main thread, so its messages are handled there.
	 */
	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_job);
		initViews();
		// getJobs only enqueues the request; initData waits for the NET_OK message rather than
		// running here, because jobs is still empty at this point.
		getJobs();
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.pro_setjob);

		LinearLayout linTouch = (LinearLayout) findViewById(R.id.lin_job_touch);
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack_job);
		TextView tvSure = (TextView) findViewById(R.id.tvSure_job);
		gridJob = (GridView) findViewById(R.id.grid_job);
		ivBack.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		linTouch.setOnClickListener(this);
	}

	private void initData() {
		// Slash-joined names in the format getTag produces, e.g. "Driver/Chef"; an empty string
		// just shows the server list with nothing selected.
		String _jobs = getIntent().getStringExtra("jobs");
		if (_jobs.length() == 0) {
			gridJob.setAdapter(new JobAdapter());
		} else {
			// Filled with every server name during the marking loop, so the next loop can tell
			// which tags have no server entry.
			String[] jobNames = new String[jobs.size()];
			String[] _tags = _jobs.split("/");
			for (int i = 0; i < jobs.size(); i++) {
				Log.w("hurry", "i=" + i + "  职业名大小=" + jobNames.length + " / 数据集大小="
						+ jobs.size());
				jobNames[i] = jobs.get(i).getProName();
				for (String _tag : _tags) {
					if (_tag.equals(jobs.get(i).getProName())) {
						jobs.set(i, new JobInfo(jobs.get(i).getProName(), 3));
					}
				}
			}
			// Each tag that no server name equals is appended as a custom entry. For example,
			// tags "Driver/Chef" against the server list ["Driver"] add "Chef" as type 2.
			for (String _tag : _tags) {
				if (!isHave(jobNames, _tag)) {
					jobs.add(new JobInfo(_tag, 2));
				}
			}
			gridJob.setAdapter(new JobAdapter());
		}
	}

	/**
	 * This matches on equality, the same as the selection above, so "Guide" is not found inside
	 * "Tour Guide".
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
		case R.id.ivBack_job:
			finish();
			break;
		case R.id.tvSure_job:
			// getTag is empty when no entry has type 2 or 3, so nothing is sent and the screen
			// stays open.
			if (getTag().length() == 0) {
				MyTools.doToastShort(this, "未选择职业");
				break;
			}
			Intent intent = new Intent("apply_guide_job_action");
			intent.putExtra("jobs", getTag());
			sendBroadcast(intent);
			finish();
			break;
		// Tapping this area commits whatever is in the input cell, the same path as the Done key
		// in the adapter; a null etCustom means the input cell has not been drawn yet.
		case R.id.lin_job_touch:
			if (etCustom != null) {
				custom = etCustom.getText().toString();
			} else {
				break;
			}
			if (custom.length() > 0) {
				// Custom entries count towards the limit of three together with selected ones.
				if (isOutOf()) {
					MyTools.doToastShort(this, "最多可选3个职业！");
					break;
				}
				jobs.add(new JobInfo(custom, 2));
				gridJob.setAdapter(new JobAdapter());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Joins the names of type 3 and type 2 entries in list order with "/" and drops the trailing
	 * slash; for example Driver(3), Cook(1), Chef(2) give "Driver/Chef".
	 */
	private String getTag() {
		String tag;
		StringBuilder buffer = new StringBuilder("");
		for (int i = 0; i < jobs.size(); i++) {
			if (jobs.get(i).getJobType() == 3 || jobs.get(i).getJobType() == 2) {
				buffer.append(jobs.get(i).getProName()).append("/");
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

	@SuppressWarnings("NullArgumentToVariableArgMethod")
	private void getJobs() {
		// A new list on each call; the callback appends to it before NET_OK is sent, so initData
		// sees the full server list.
		jobs = new ArrayList<>();
		String baseUrl = UrlTools.get_job;
		String url = baseUrl
				+ MyTools.userIdAndToken2(this);
		Log.w("hurry", "职业url:" + baseUrl);

		Request request = new Request.Builder().url(url).build();
		((MyApplication) getApplication()).getClient().newCall(request)
				.enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Log.w("hurry", "onFailure：" + e.getMessage());
						// Sent without an obj, so postUI only hides the progress bar and shows no
						// toast.
						handler.sendEmptyMessage(MyConstant.NET_FALSE);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String res = response.body().string();
						Log.w("hurry", "onResponse：" + res);
						try {
							JSONObject object = new JSONObject(res);
							// Any code other than 200 passes the server's message text on to be
							// toasted.
							if (object.getInt("code") == 200) {
								JSONArray array = object.getJSONArray("result");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									JobInfo info = new JobInfo(
											obj.getString("proName"), 1);
									jobs.add(info);
								}
								handler.sendEmptyMessage(MyConstant.NET_OK);
							} else {
								Message msg = new Message();
								msg.what = MyConstant.NET_FALSE;
								msg.obj = object.getString("message");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(MyConstant.NET_FALSE);
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * True once three or more entries are of type 2 or 3, e.g. two selected plus one custom;
	 * callers check it before adding a custom entry or selecting a server name.
	 */
	private boolean isOutOf() {
		int count = 0;
		for (int i = 0; i < jobs.size(); i++) {
			if (jobs.get(i).getJobType() == 3 || jobs.get(i).getJobType() == 2) {
				count++;
			}
		}
		return count >= 3;
	}

	/**
	 * Runs on the main thread; both outcomes hide the progress bar, and only NET_OK fills the
	 * grid.
	 */
	private void postUI(Message msg) {
		switch (msg.what) {
		case MyConstant.NET_OK:
			progressBar.setVisibility(View.GONE);
			initData();
			break;
		case MyConstant.NET_FALSE:
			progressBar.setVisibility(View.GONE);
			if (msg.obj != null) {
				MyTools.doToastShort(this, msg.obj.toString());
			}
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
		// Drops queued messages so no postUI runs after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	private static class MyHandler extends Handler {

		/**
		 * Weak so that a message still queued does not keep a finished activity alive;
		 * handleMessage skips the message once the reference is cleared.
		 */
		private WeakReference<SetJob_Activity> mActivity;

		MyHandler(SetJob_Activity activity) {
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
			// One extra cell at the end holds the custom-name input.
			return jobs.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return jobs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 2 is the input cell at index jobs.size(); type 1 is every list entry.
			return position == jobs.size() ? 2 : 1;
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
				final JobInfo info = jobs.get(position);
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

				// Toggles a server name between unselected (1) and selected (3); custom entries
				// (2) ignore taps and are removed only through the delete icon.
				tvTag.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Log.w("hurry", "位置：" + position);
						if (info.getJobType() == 1) {// 未选中
							if (!isOutOf()) {
								jobs.set(position, new JobInfo(info
										.getProName(), 3));
								gridJob.setAdapter(new JobAdapter());
							} else {
								MyTools.doToastShort(SetJob_Activity.this,
										"最多可选3个职业！");
							}

						} else if (info.getJobType() == 3) {// 已选中
							jobs.set(position, new JobInfo(info.getProName(), 1));
							gridJob.setAdapter(new JobAdapter());
						}
					}
				});

				ivDel.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only custom entries show this icon; removing one shifts later entries
						// down, and the rebuilt adapter binds them at their new positions.
						jobs.remove(position);
						gridJob.setAdapter(new JobAdapter());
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
								if (isOutOf()) {
									MyTools.doToastShort(SetJob_Activity.this,
											"最多可选3个职业！");
								} else {
									jobs.add(new JobInfo(custom, 2));
									gridJob.setAdapter(new JobAdapter());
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
