/*
 * Shows a list of scenic spots, each row with a remote picture, name, advised play time, city line
 * and a five-star rating. getView inflates item_secnic_list once per recycled row and caches its
 * views in a ScenicHolder tag. It rebinds every displayed view on each call, so a reused row keeps
 * nothing from its previous item.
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
import com.mimenix.info.ScenicInfo;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListSecnic_Adapter extends BaseAdapter {

	private Context mContext;
	private List<ScenicInfo> scenicInfos;

	public ListSecnic_Adapter(Context mContext, List<ScenicInfo> sinfos) {
		this.mContext = mContext;
		this.scenicInfos = sinfos;
	}

	@Override
	public int getCount() {
		return scenicInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return scenicInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup viewGroup) {
		ScenicHolder holder = null;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.item_secnic_list, null);
			holder = new ScenicHolder();
			holder.ivPic = (ImageView) v.findViewById(R.id.ivItem_scenic_pic);
			holder.tvCommend = (TextView) v
					.findViewById(R.id.tvItem_secnic_comment);
			holder.tvName = (TextView) v.findViewById(R.id.tvItem_secnic_name);
			holder.tvPlayHours = (TextView) v
					.findViewById(R.id.tvItem_secnic_playhours);
			holder.tvRecommend = (TextView) v
					.findViewById(R.id.tvItem_secnic_recommend);
			holder.star1 = (ImageView) v.findViewById(R.id.ivStar_scenicList_1);
			holder.star2 = (ImageView) v.findViewById(R.id.ivStar_scenicList_2);
			holder.star3 = (ImageView) v.findViewById(R.id.ivStar_scenicList_3);
			holder.star4 = (ImageView) v.findViewById(R.id.ivStar_scenicList_4);
			holder.star5 = (ImageView) v.findViewById(R.id.ivStar_scenicList_5);

			v.setTag(holder);
		} else {
			holder = (ScenicHolder) v.getTag();
		}
		ScenicInfo info = scenicInfos.get(position);
		// Picasso fetches the image from getScenicImages with the MyTools.qiniu1_300 suffix
		// appended, showing placeholder_300 while loading and also if the load fails.
		Picasso.with(mContext)
				.load(info.getScenicImages() + MyTools.qiniu1_300())
				.placeholder(R.drawable.placeholder_300)
				.error(R.drawable.placeholder_300).into(holder.ivPic);
		holder.tvName.setText(info.getScenicName());
		holder.tvPlayHours.setText(info.getAdviseTime());
		// A null city gives an empty line rather than the label followed by null.
		holder.tvRecommend.setText((info.getCity() == null ? ""
				: ("所在城市: " + info.getCity())));
		// Each star is red when the rating reaches its index: a rating of 3.5 gives stars one to
		// three red and four and five empty, so fractions never show; 0 or less leaves all empty
		// and anything above 5 fills all.
		double star = Double.valueOf(info.getStar());
		holder.star1
				.setImageResource((star >= 1 ? R.drawable.star_red_big
						: R.drawable.star_null_big));
		holder.star2
				.setImageResource((star >= 2 ? R.drawable.star_red_big
						: R.drawable.star_null_big));
		holder.star3
				.setImageResource((star >= 3 ? R.drawable.star_red_big
						: R.drawable.star_null_big));
		holder.star4
				.setImageResource((star >= 4 ? R.drawable.star_red_big
						: R.drawable.star_null_big));
		holder.star5
				.setImageResource((star >= 5 ? R.drawable.star_red_big
						: R.drawable.star_null_big));
		return v;
	}

	private static class ScenicHolder {
		ImageView ivPic;
		TextView tvName;
		TextView tvRecommend;
		TextView tvCommend;
		TextView tvPlayHours;

		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		ImageView star5;
	}
}
