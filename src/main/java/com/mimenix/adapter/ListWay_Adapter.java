/*
 * Shows a multi-day route as one row per day, with a nested RecyclerView of that day's WayInfo
 * entries and buttons to add a day, a scenic spot or a restaurant, or to delete the day. The
 * per-day lists live in the static wayInfos, which the click handlers and the nested ChildAdaper
 * read and change in place. Adding a day goes out as the "add_oneday" broadcast, and adding an
 * entry opens AddScenic_Activity. Deleting a day goes through showDelDialog, which removes the day
 * from wayInfos and refreshes the list. Day numbers sent out are 1-based, position + 1.
 */
package com.mimenix.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.fragment.store.AddScenic_Activity;
import com.mimenix.info.WayInfo;
import com.mimenix.tools.MyTools;

import java.util.List;

public class ListWay_Adapter extends BaseAdapter {
	/**
	 * Set to this adapter by the constructor; getInstance returns it.
	 */
	ListWay_Adapter mAdapter = null;
	private Context mContext;
	/**
	 * Static, so the list from the most recent constructor call replaces any earlier one for every
	 * instance and for every class reading it.
	 */
	public static List<List<WayInfo>> wayInfos;

	public ListWay_Adapter(Context context, List<List<WayInfo>> waysinfo) {
		mContext = context;
		wayInfos = waysinfo;

		mAdapter = this;
	}

	public ListWay_Adapter getInstance() {
		return mAdapter;
	}

	@Override
	public int getCount() {
		return wayInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return wayInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh day view is inflated on every call and convertView is not reused, so the
		// listeners and the child adapter are always bound to this position.
		View dayView = LayoutInflater.from(mContext).inflate(
				R.layout.item_way_list, null);

		RecyclerView listView = (RecyclerView) dayView
				.findViewById(R.id.listItem_scenic); // 子ListView
		MyTools.setRecyclerLin(mContext, listView);

		TextView tvOneday = (TextView) dayView
				.findViewById(R.id.tvItem_way_add_oneday);
		TextView tvScenic = (TextView) dayView.findViewById(R.id.tvAdd_way_scenic);
		TextView tvRoom = (TextView) dayView.findViewById(R.id.tvAdd_way_room);
		TextView tvDay = (TextView) dayView.findViewById(R.id.tvItem_way_day);
		TextView tvDel = (TextView) dayView.findViewById(R.id.tvItem_way_day_del);

		tvDay.setText("第 " + (position + 1) + " 天");
		// The child adapter gets the day's own list and that day's 0-based index.
		RecyclerScenicChild_Adapter childAdapter = new RecyclerScenicChild_Adapter(
				mContext, wayInfos.get(position), position);
		listView.setAdapter(childAdapter);
		Log.w("hurry", "设置子ListView");

		// 添加一天路线的点击事件
		tvOneday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the 1-based day is sent and the receiver of this action does the adding;
				// e.g. the first row sends day 1.
				Intent intent = new Intent("add_oneday");
				intent.putExtra("day", position + 1);
				mContext.sendBroadcast(intent);

			}
		});

		// 添加景点的点击事件
		tvScenic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, AddScenic_Activity.class);
				// Example: day 2 (position 1) holding three entries sends sort 4 and day 2.
				intent.putExtra("sort", wayInfos.get(position).size() + 1); // 当天的景点数目.减1后，就是添加景点时新添景点的排序索引
				intent.putExtra("day", position + 1);
				intent.putExtra("type", 1); // 1代表景点
				mContext.startActivity(intent);
			}
		});

		// 添加吃饭
		tvRoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, AddScenic_Activity.class);
				intent.putExtra("sort", wayInfos.get(position).size() + 1); // 当天的景点数目.减1后，就是添加景点时新添景点的排序索引
				intent.putExtra("day", position + 1);
				intent.putExtra("type", 2); // 2代表餐厅
				mContext.startActivity(intent);
			}
		});

		// 删除一天
		tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With one day left, the dialog gets index -1 and only shows the message.
				// Otherwise it gets this row's 0-based position, while the text shows the 1-based
				// day.
				if (wayInfos.size() == 1) {
					showDelDialog(-1, "仅有一天不能被删除");
				} else {
					showDelDialog(position, "确认删除 [第" + (position + 1)
							+ "天] 路线?");
				}
			}
		});

		return dayView;
	}

	/**
	 * Lists one day's entries; index is that day's position in wayInfos and is used to write
	 * changes back to the shared data.
	 */
	class ChildAdaper extends BaseAdapter {
		private List<WayInfo> infos;
		private int index;

		public ChildAdaper(List<WayInfo> list, int index) {
			infos = list;
			this.index = index;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 每次都重新加载条目布局，不复用convertView
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Log.w("hurry", "state = " + infos.get(position).getState());
			// getState is checked for null before equals. Each bind overwrites the entry's
			// scenicExp with "U" or "E" from its state, and etAwake below is filled from that
			// field.
			if(infos.get(position).getState()!= null && infos.get(position).getState().equals("U") ){
				wayInfos.get(index).get(position).setScenicExp("U");
			}
			else{
				wayInfos.get(index).get(position).setScenicExp("E");
			}
			
			View scenicView = LayoutInflater.from(mContext).inflate(
						R.layout.item_way_list2, null);

			TextView tvXian = (TextView) scenicView.findViewById(R.id.tvChild_xian);
			TextView tvType = (TextView) scenicView
					.findViewById(R.id.tvChild_way_type);
			TextView tvCity = (TextView) scenicView
					.findViewById(R.id.tvChild_way_city);
			TextView tvScenic = (TextView) scenicView
					.findViewById(R.id.tvChild_way_scenic);

			ImageView ivDel = (ImageView) scenicView
					.findViewById(R.id.ivChild_way_del);

			EditText etAwake = (EditText) scenicView
					.findViewById(R.id.etChild_way_awake);

			final WayInfo _info = infos.get(position);

			// An entry that is null or has an empty scenic name gives an empty row with no
			// listeners.
			if (_info != null && _info.getScenicName().length() > 0) {

				// The connecting line is hidden only for the first entry of the day.
				tvXian.setVisibility(position == 0 ? View.INVISIBLE
						: View.VISIBLE);

				tvType.setText(_info.getScenicType() == 1 ? "玩" : "吃");
				tvCity.setText("城市 : " + _info.getCityName());
				tvScenic.setText(_info.getScenicType() == 1 ? "景点 : "
						+ _info.getScenicName() : "餐厅:" + _info.getScenicName());
				etAwake.setText(_info.getScenicExp());

				ivDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyTools.doToastShort(mContext,
								"已删除：" + _info.getScenicName());

						// 根据branchId判断：没有branchId的直接删除，否则标记为"U"并发广播
						if (_info.getBranchId() <= 0) {
							wayInfos.get(index).remove(position);
							notifyDataSetChanged();
						} else {
							Log.w("hurry", "index=" + index + " i=" + position);
							WayInfo info = infos.get(position);
							info.setState("U");
							infos.set(position, info);
							wayInfos.set(index, infos);// 修改原始数据
							Intent intent = new Intent("del_scenic");
							mContext.sendBroadcast(intent);
						}

					}
				});

				// The watcher is added after the setText above, so filling the field during bind
				// does not write back. Every later edit stores the whole text as the entry's
				// scenicExp.
				etAwake.addTextChangedListener(new TextWatcher() { // 添加文本改变监听事件
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {

						Log.w("hurry", "编写心得：" + s.toString() + "  index=" + index
								+ "  i=" + position);

						List<WayInfo> _infos = wayInfos.get(index);
						WayInfo wInfo = _infos.get(position);
						wInfo.setScenicExp(s.toString());
						_infos.set(position, wInfo);
						wayInfos.set(index, _infos);// 修改原始数据

					}
				});

			}
			return scenicView;
		}

	}

	/**
	 * Shows a confirm dialog 280dp wide. Confirm removes day index and refreshes the list; -1
	 * hides the cancel button and removes nothing.
	 */
	private void showDelDialog(final int index, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		View _view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_del_pic, null);
		builder.setView(_view);
		final Dialog dialog = builder.create();

		// The transparent window background leaves only the inflated dialog_del_pic layout
		// visible.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.show();
		// The window width is set after show(), with 280dp converted to pixels by MyTools.dip2px.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = MyTools.dip2px(280, mContext);
		dialog.getWindow().setAttributes(params);

		TextView tvMsg = (TextView) _view
				.findViewById(R.id.tvDialog_del_message);
		tvMsg.setText(msg);

		TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
		TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);

		if (index == -1) {
			tvCancel.setVisibility(View.GONE);
		}

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index != -1) {
					// The list is refreshed even when nothing was removed, as with index -1.
					wayInfos.remove(index);
				}
				notifyDataSetChanged();
				dialog.dismiss();
			}
		});

	}

}
