/*
 * Renders a month grid of MyCalendarInfo days that the user can pick. getView reuses cells through
 * a CalendarHolder tag and styles each one in order of precedence: filler day, past day, selected
 * day, then an ordinary open day. Every branch sets the state label's visibility, the text colour
 * and the background, so a recycled cell never keeps a previous day's look.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.MyCalendarInfo;

import java.util.List;

class MyCalendarAdapter extends BaseAdapter {

	private List<MyCalendarInfo> calendarInfos;
	private Context context;

	MyCalendarAdapter(List<MyCalendarInfo> calendarInfos, Context context) {
		this.calendarInfos = calendarInfos;
		this.context = context;
	}

	@Override
	public int getCount() {
		return calendarInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return calendarInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CalendarHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_grid_calendar, null);
			holder = new CalendarHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CalendarHolder) convertView.getTag();
		}
		MyCalendarInfo info = calendarInfos.get(position);
		holder.tvItem.setText(info.getDay() + "");
		// Day 0 is a filler slot: white on white with no label, so it appears empty.
		if (info.getDay() == 0) {
			holder.tvState.setVisibility(View.INVISIBLE);
			holder.tvItem.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.tvItem.setBackgroundResource(R.color.white);
		} else {
			// A past day is greyed even if isClick is set, as this test comes first.
			if (info.isPass()) {
				holder.tvState.setVisibility(View.INVISIBLE);
				holder.tvItem.setTextColor(context.getResources().getColor(
						R.color.gray_shen3));
				holder.tvItem.setBackgroundResource(R.color.white);
			} else if (info.isClick()) {
				// A clicked day shows the state label, whose text comes from the layout, over the
				// btn_red background with white digits.
				holder.tvState.setVisibility(View.VISIBLE);
				holder.tvItem.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.tvItem.setBackgroundResource(R.drawable.btn_red);
			} else {
				holder.tvState.setVisibility(View.INVISIBLE);
				holder.tvItem.setTextColor(context.getResources().getColor(
						R.color.black_title));
				holder.tvItem.setBackgroundResource(R.color.white);
			}
		}
		return convertView;
	}

	private static class CalendarHolder {
		TextView tvItem;
		TextView tvState;

		CalendarHolder(View v) {
			this.tvItem = (TextView) v.findViewById(R.id.tvItem_calendar);
			this.tvState = (TextView) v
					.findViewById(R.id.tvItem_calendar_state2);
		}
	}

}
