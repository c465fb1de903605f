/*
 * Lists cities under alphabetical section headers: each row shows the city name and, only on the
 * first row drawn for a given first letter, that letter as a header. The header decision rests on
 * buffer and first, which grow across getView calls and are never reset. It therefore depends on
 * the order in which rows are first drawn and on the list being grouped by letter.
 */
package com.mimenix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.SelectCityInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ListCity_Adapter extends BaseAdapter {
	private Context context;
	private List<SelectCityInfo> list;
	/**
	 * Holds every first letter already given a header; first holds the city names that introduced
	 * them.
	 */
	private StringBuffer buffer = null;
	private List<String> first = null;

	public ListCity_Adapter(Context context, List<SelectCityInfo> list) {
		super();
		this.context = context;
		this.list = list;
		this.buffer = new StringBuffer();
		this.first = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pinyin, null);
			holder = new ViewHolder();
			holder.cityName = (TextView) convertView
					.findViewById(R.id.tvItem_country);
			holder.pinyin = (TextView) convertView
					.findViewById(R.id.tvCountry_pinyin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		if (list != null) {
			SelectCityInfo cityInfo = list.get(position);
			String name = cityInfo.getCity();

			String pinyin = "";
			// A city with no first letter always shows the fixed default header instead.
			if (cityInfo.getFirstLetter() == null) {
				holder.pinyin.setVisibility(View.VISIBLE);
				holder.pinyin.setText("默认");
			} else {
				if (cityInfo.getFirstLetter().length() > 0) {
					pinyin = cityInfo.getFirstLetter();
				}
				// An empty letter is never recorded, because indexOf of an empty string returns 0,
				// not -1.
				if (buffer.indexOf(pinyin) == -1) {
					buffer.append(pinyin);
					first.add(name);
				}

				if (first.contains(name)) {
					holder.pinyin.setText(pinyin);
					holder.pinyin.setVisibility(View.VISIBLE);
				} else {
					holder.pinyin.setVisibility(View.GONE);
				}
			}

			holder.cityName.setText(name);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView cityName;
		TextView pinyin;
	}

}
