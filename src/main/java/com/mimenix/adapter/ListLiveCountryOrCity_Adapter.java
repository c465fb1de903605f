/*
 * Lists places that may be either a city or a country under first-letter section headers, reusing
 * the item_pinyin row layout. getView picks the name to display for each row. It then checks
 * buffer and first, which are kept across calls and never cleared, to show the letter only on the
 * first row drawn for it.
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
import com.mimenix.info.AllCountry_Info;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ListLiveCountryOrCity_Adapter extends BaseAdapter {
	private Context context;
	private List<AllCountry_Info> list;
	private StringBuffer buffer = null;
	private List<String> first = null;
	

	public ListLiveCountryOrCity_Adapter(Context context, List<AllCountry_Info> list) {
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
			AllCountry_Info place = list.get(position);
			String city = place.getCity();
			String name ;
			// Entries without a city fall back to the country name, and that name is what first
			// stores for the header check.
			if(city==null){
				name=place.getCountry();
			}else{
				name=city;
			}
			String pinyin = "";
			// getFirstLetter must not be null here; an empty letter stays empty and, since indexOf
			// of an empty string is 0, never earns a header.
			if (place.getFirstLetter().length() > 0) {
				pinyin = place.getFirstLetter();
			}
			if (buffer.indexOf(pinyin) == -1) {
				buffer.append(pinyin);
				first.add(name);
			}

			// Two rows with the same name both show the header, as the check is by name rather
			// than position.
			if (first.contains(name)) {
				holder.pinyin.setText(pinyin);
				holder.pinyin.setVisibility(View.VISIBLE);
			} else {
				holder.pinyin.setVisibility(View.GONE);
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
