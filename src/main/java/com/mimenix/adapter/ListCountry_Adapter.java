/*
 * Lists countries under alphabetical headers taken from each entry's pinyin: a row shows its
 * header letter only if it was the first row drawn for that letter. The header state in buffer and
 * first lasts for the adapter's life. Rows must be grouped by letter and drawn top-down for
 * headers to land on the first row of each group.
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
import com.mimenix.info.CountryInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ListCountry_Adapter extends BaseAdapter {
	private Context context;
	private List<CountryInfo> list;
	private StringBuffer buffer = null;
	private List<String> first = null;

	public ListCountry_Adapter(Context context, List<CountryInfo> list) {
		super();
		this.context = context;
		this.list = list;
		this.buffer = new StringBuffer();
		// Seeding the buffer with U means no country whose pinyin starts with U is ever recorded,
		// so that letter never gets a header.
		this.buffer.append('U');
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
			holder.countryName = (TextView) convertView
					.findViewById(R.id.tvItem_country);
			holder.countryCode = (TextView) convertView
					.findViewById(R.id.tvItem_code);
			holder.pinyin = (TextView) convertView
					.findViewById(R.id.tvCountry_pinyin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		if (list != null) {
			CountryInfo country = list.get(position);
			String name = country.getDistrictName();
			// Takes the upper-cased first character, so for pinyin zhongguo the letter is Z; an
			// empty pinyin string makes substring throw.
			String pinyin = country.getPinyin().toUpperCase().substring(0, 1);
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
			holder.countryName.setText(name);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView countryName;
		TextView countryCode;
		TextView pinyin;
	}

}
