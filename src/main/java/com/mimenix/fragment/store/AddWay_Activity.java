/*
 * Lets the user build or edit a route made of days of scenic spots, then hands the result back to
 * the calling screen. The intent extras "request", "index" and "info" decide between a new route,
 * which starts with one empty day, and editing an existing one. A RecyclerScenicParent_Adapter
 * shows the nested day lists. Broadcasts received while the activity lives add spots or days to
 * those lists and refresh the adapter. Confirm checks the name and content and returns a
 * MainWayInfo, while delete returns the route's index and id.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.RecyclerScenicParent_Adapter;
import com.mimenix.info.MainWayInfo;
import com.mimenix.info.WayInfo;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/* 添加路线Activity */
public class AddWay_Activity extends Activity implements View.OnClickListener
{

	private TextView tvDel, tvSure;

	private OkHttpClient client;

	private RecyclerView listWay;
	private RecyclerScenicParent_Adapter mAdapter;
	private List<WayInfo> childInfos;
	/**
	 * One inner list per day, in day order; a spot's day number maps to index day - 1.
	 */
	private List<List<WayInfo>> wayInfos;

	private BroadcastReceiver receiver;
	private EditText etWayName;

	/* 路线主实体 */
	private MainWayInfo resultInfo;
	private ImageView ivBack;
	/**
	 * Position of the route in the caller's list, sent back unchanged on both save and delete; -1
	 * when the caller gave none.
	 */
	private int index = -1;
	private String wayName = "";

	/**
	 * Request code from the caller, reused as the result code on save; when it equals
	 * RESULT_WAY_ADD the delete button is hidden and save reads the adapter's static datas.
	 */
	private int request = 0;

	/**
	 * Sent to the adapter and returned on delete; taken from the edited route or built from the
	 * clock.
	 */
	private int routeId = 0;

	/**
	 * Route passed in for editing; its route id is reused when an edit is saved.
	 */
	MainWayInfo mainInfo = null;

	/* 收到消息49时重新设置列表 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Only NET_OK rebuilds the adapter; other message codes are ignored.
			switch (msg.what)
			{
			case MyConstant.NET_OK:
				setListView();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyTools.setTheme(this);
		setContentView(R.layout.act_way_add);
		client = ((MyApplication) getApplication()).getClient();
		// Read before initViews, which checks it to hide the delete button.
		request = getIntent().getIntExtra("request", 0);
		initViews();
		// Created before initData, which adds the first empty day to it.
		wayInfos = new ArrayList<List<WayInfo>>();
		index = getIntent().getIntExtra("index", -1);
		mainInfo = (MainWayInfo) getIntent().getSerializableExtra("info");
		// A route with no days is treated like a new one: it gets an id from the low 32 bits of
		// the millisecond clock and a single empty day.
		if (mainInfo != null && mainInfo.getBranchs().size() != 0)
		{
			routeId = mainInfo.getRouteId();
			wayInfos = mainInfo.getBranchs();
			etWayName.setText(mainInfo.getRouteName());
		} else
		{
			// 使用当前时间创建一个ID
			routeId = (int) System.currentTimeMillis();
			initData();// 刚进来没有景点数据
		}
		// The adapter is built before the receiver is registered, because the receiver calls
		// notifyDataSetChanged on it.
		setListView();
		initReceiver();
	}

	private void initViews()
	{
		tvDel = (TextView) findViewById(R.id.tvDel_route_add);
		etWayName = (EditText) findViewById(R.id.et_addway_wayName);
		tvSure = (TextView) findViewById(R.id.tvSure_add_way_);
		listWay = (RecyclerView) findViewById(R.id.listWay_main);
		MyTools.setRecyclerLin(this, listWay);
		ivBack = (ImageView) findViewById(R.id.ivBack_way_add_main);
		if (request == MyConstant.RESULT_WAY_ADD)
		{
			tvDel.setVisibility(View.GONE);
		}
		/* 虚拟键盘「完成」点击事件 */
		etWayName.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					/* 隐藏虚拟键盘 */
					MyTools.hideKeyBord(AddWay_Activity.this);
					/* 移出焦点 */
					v.clearFocus();
				}
				// Returning false lets the default handling of the IME action run as well.
				return false;
			}
		});
		tvDel.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	private void initData()
	{
		childInfos = new ArrayList<WayInfo>();
		wayInfos.add(childInfos);
	}

	private void setListView()
	{
		// A new adapter on each call; the raw List cast passes the nested day lists as they are.
		mAdapter = new RecyclerScenicParent_Adapter(this, (List) wayInfos, routeId);
		listWay.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.ivBack_way_add_main:
			finish();
			break;

		case R.id.tvDel_route_add:
			showDelDialog();
			break;
		case R.id.tvSure_add_way_:
			// Shadows the wayName field; only this local value goes into the result.
			String wayName = etWayName.getText().toString();
			/* 线路名称不能为空 */
			if (wayName.length() == 0)
			{
				etWayName.setHint("请给线路命名");
				etWayName.setHintTextColor(getResources().getColor(R.color.red2));
				break;
			}
			// New routes are checked and saved from the adapter's static datas with the id from
			// onCreate, while edits use wayInfos with the original route's id.
			if (request == MyConstant.RESULT_WAY_ADD)
			{
				if (!isAddScenic((List) RecyclerScenicParent_Adapter.datas))
				{
					MyTools.doToastLong(this, "请至少添加一个景点");
					break;
				} else
				{
					resultInfo = new MainWayInfo(routeId, wayName, (List) RecyclerScenicParent_Adapter.datas, "E");
				}
			} else
			{
				if (!isAddScenic(wayInfos))
				{
					MyTools.doToastLong(this, "请至少添加一个景点");
					break;
				} else
				{
					resultInfo = new MainWayInfo(mainInfo.getRouteId(), wayName, wayInfos, "E");
				}
			}

			Log.w("hurry", "封装json:" + new Gson().toJson(resultInfo));

			Intent intent = new Intent();
			intent.putExtra("info", resultInfo);
			intent.putExtra("index", index);
			// The caller gets its own request code back as the result code, together with the
			// route and its index.
			setResult(request, intent);
			finish();
			break;

		default:
			break;
		}
	}

	/* 判断是否至少添加了一个景点 */
	private boolean isAddScenic(List<List<WayInfo>> data)
	{
		// Null or no days gives false; otherwise the result stays true unless every day is empty:
		// [[], [a]] has 1 empty day of 2 and returns true, [[], []] has 2 of 2 and returns false.
		boolean flag = data != null && data.size() != 0;
		int emptyDays = 0;
		if (flag)
		{
			for (int i = 0; i < data.size(); i++)
			{
				if (data.get(i).size() == 0)
				{
					emptyDays++;
				}
			}
			/* 行程第一天以及之后的行程都为空表示线路中无景点 */
			if (emptyDays == data.size())
			{
				flag = !flag;
			}
		}
		return flag;
	}

	private void initReceiver()
	{
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				switch (intent.getAction())
				{
				case "add_scenic":
					Object extra = intent.getSerializableExtra("info");
					// Missing extras, or extras that are not a WayInfo, are ignored.
					if (!(extra instanceof WayInfo))
					{
						break;
					}
					WayInfo info = (WayInfo) extra;
					int day = info.getDay();
					// Days are 1-based: with three days, day 3 goes to index 2, while day 0 or day
					// 4 is dropped.
					if (day < 1 || day > wayInfos.size())
					{
						break;
					}
					wayInfos.get(day - 1).add(info);
					Log.w("hurry", "添加景点成功：" + info.getScenicName() + "  排序:" + info.getSort());
					mAdapter.notifyDataSetChanged();
					break;
				case "del_scenic":

					break;
				case "add_oneday":
					Log.w("hurry", "添加一天成功");
					// Without a "day" extra the new day is appended; an index equal to the size
					// also appends, and negative or larger values are ignored.
					int index = intent.getIntExtra("day", wayInfos.size());
					if (index < 0 || index > wayInfos.size())
					{
						break;
					}
					wayInfos.add(index, new ArrayList<WayInfo>());
					mAdapter.notifyDataSetChanged();
					break;
				case "del_oneday":

					break;
				default:
					break;
				}
			}
		};
		// Only the actions added here reach the receiver, which stays registered until onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("add_scenic");
		filter.addAction("del_scenic");
		filter.addAction("add_oneday");
		registerReceiver(receiver, filter);
	}

	private void showDelDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_del_pic, null);
		builder.setView(dialogView);
		final Dialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// A width of 280 dp is turned into pixels and applied after show() through the window
		// attributes.
		params.width = MyTools.dip2px(280, this);
		dialog.getWindow().setAttributes(params);
		TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvDialog_del_message);
		tvMessage.setText("确认删除该路线?");
		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel_del_pic);
		TextView tvSure = (TextView) dialogView.findViewById(R.id.tvSure_del_pic);
		tvCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
			}
		});
		/* 确认删除路线 */
		tvSure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent();
				// Sends back the route's index and id under RESULT_WAY_DEL and closes the screen.
				intent.putExtra("index", index);
				intent.putExtra("routeId", routeId);
				setResult(MyConstant.RESULT_WAY_DEL, intent);
				finish();
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call that initReceiver makes from onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Analytics pauses are reported only on API levels above 21.
		if (android.os.Build.VERSION.SDK_INT > 21)
		{
			/* 友盟统计 */
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics resumes are reported only on API levels above 21, matching onPause.
		if (android.os.Build.VERSION.SDK_INT > 21)
		{
			/* 友盟统计 */
			MobclickAgent.onResume(this);
		}
	}
}
