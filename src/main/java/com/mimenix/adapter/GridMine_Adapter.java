/*
 * Builds a fixed five-entry menu for a grid. The constructor pairs each label in txts with the
 * drawable at the same index in icons and wraps the pair in a MenuInfos. getView inflates
 * item_grid_menu once per recycled cell and keeps its icon and text views in a MenuHolder tag, so
 * later binds skip the view lookups.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.MenuInfos;

import java.util.ArrayList;
import java.util.List;

public class GridMine_Adapter extends BaseAdapter {

	/**
	 * Labels are matched to icons by index, so both arrays must stay the same length and in the
	 * same order; a shorter txts makes the constructor's loop throw.
	 */
	private static final String[] txts = { "基本信息", "邀请码", "关于我们", "联系客服", "设置" };

	private static final int[] icons = { R.drawable.mine_1,
			R.drawable.mine_10, R.drawable.mine_5, R.drawable.mine_6,
			R.drawable.mine_7 };

	private LayoutInflater inflater = null;
	private List<MenuInfos> infos = null;

	public GridMine_Adapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
		infos = new ArrayList<MenuInfos>();
		for (int i = 0; i < icons.length; i++) {
			infos.add(new MenuInfos(txts[i], icons[i]));
		}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuHolder holder = null;
		if (convertView == null) {
			// Passing parent with attachToRoot false lets the grid's layout params apply to the
			// cell without adding it to the grid here.
			convertView = inflater.inflate(R.layout.item_grid_menu, parent,
					false);
			holder = new MenuHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MenuHolder) convertView.getTag();
		}
		holder.icon.setImageResource(infos.get(position).getIcon());
		holder.txt.setText(infos.get(position).getTxt());
		if (position == 8) {
			holder.txt.setVisibility(View.GONE);
		} else {
			holder.txt.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class MenuHolder {
		ImageView icon;
		TextView txt;

		MenuHolder(View v) {
			this.icon = (ImageView) v.findViewById(R.id.ivMenu_icon);
			this.txt = (TextView) v.findViewById(R.id.tvMenu_txt);
		}
	}
}
