/*
 * Renders a month grid of GuideCalendarInfo cells, each showing its day number and, for bookable
 * days, an optional status label. getView reuses recycled cells through a CalendarChildHolder tag.
 * It picks the text colour, background and label from the day's fields in a fixed order of
 * precedence: filler day, past day, then orderType.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.GuideCalendarInfo;

import java.util.List;

class GuideCalendar_Adapter extends BaseAdapter {

	private List<GuideCalendarInfo> calendarInfos;
	private Context context;

	GuideCalendar_Adapter(List<GuideCalendarInfo> calendarInfos,
			Context context) {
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
		CalendarChildHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_orderdate_grid, null);
			holder = new CalendarChildHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CalendarChildHolder) convertView.getTag();
		}
		GuideCalendarInfo info = calendarInfos.get(position);
		holder.tvItem.setText(info.getDay() + "");
		// Day 0 marks a filler cell outside the month: the number is drawn white on white so the
		// cell reads as blank.
		if (info.getDay() == 0) {
			holder.tvItem.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.tvItem.setBackgroundResource(R.color.white);
			holder.tvState.setVisibility(View.INVISIBLE);
		} else {
			// A past day is greyed out whatever its orderType, since this test is checked before
			// the order type.
			if (info.isPass()) {
				holder.tvItem.setTextColor(context.getResources().getColor(
						R.color.gray_shen3));
				holder.tvItem.setBackgroundResource(R.color.white);
				holder.tvState.setVisibility(View.INVISIBLE);
			} else if (info.getOrderType() == 0) {
				holder.tvItem.setTextColor(context.getResources().getColor(
						R.color.black_title));
				holder.tvState.setVisibility(View.INVISIBLE);
			} else if (info.getOrderType() == 1) {
				holder.tvItem.setTextColor(context.getResources().getColor(
						R.color.gray_shen3));
				holder.tvState.setVisibility(View.VISIBLE);
				holder.tvState.setText("不接单");
			} else {
				holder.tvItem.setTextColor(context.getResources().getColor(
						R.color.gray_shen3));
				holder.tvState.setVisibility(View.VISIBLE);
				holder.tvState.setText("已预订");
			}
		}
		return convertView;
	}

	private static class CalendarChildHolder {
		TextView tvItem;
		TextView tvState;

		CalendarChildHolder(View v) {
			this.tvItem = (TextView) v.findViewById(R.id.tvItem_calendar);
			this.tvState = (TextView) v
					.findViewById(R.id.tvItem_calendar_state);
		}
	}
}
