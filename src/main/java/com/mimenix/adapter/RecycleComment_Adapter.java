/*
 * Shows comments in a RecyclerView, each with a name, date, five-star rating, avatar and a
 * horizontal strip of photos, optionally followed by one load-more footer row. getItemCount and
 * getItemViewType together decide whether the footer exists: it sits at position comments.size()
 * only when loadMore is true and the list is not empty. Clicks on a comment or on the footer go to
 * listeners set through setOnItemClick and setOnLoadmoreListener. The constructor sets the static
 * mContext and inflater, and the ViewHolder and PicsAdapter read them.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.fragment.guidehome.MyCommentInfo;
import com.mimenix.fragment.store.LookPics;
import com.mimenix.info.CommentInfo;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecycleComment_Adapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<CommentInfo> comments;
	/**
	 * When true, one extra row after the last comment is the load-more footer.
	 */
	private boolean loadMore = false;
	/**
	 * Passed unchanged to each row's RecyclerCommentPics_Adapter.
	 */
	private int width;

	public void setOnItemClick(OnItemClick l) {
		this.mOnItemClickLitener = l;
	}

	private OnItemClick mOnItemClickLitener;

	public void setOnLoadmoreListener(OnLoadMoreComment listener) {
		this.mLoadmoreListener = listener;
	}

	private OnLoadMoreComment mLoadmoreListener;

	public interface OnLoadMoreComment {
		public void onLoadmore();
	}

	/**
	 * Static, so each new adapter replaces the context and inflater for every instance, including
	 * holders built later.
	 */
	public static Context mContext;
	public static LayoutInflater inflater = null;

	public RecycleComment_Adapter(Context context, List<CommentInfo> comments,
			boolean loadMore, int width) {
		mContext = context;
		this.comments = comments;
		this.loadMore = loadMore;
		this.width = width;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Both layouts are inflated on each call, and only the one matching viewType is used.
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_comment, parent, false);
		View v2 = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_bottom_loadmore, parent, false);
		return viewType == 1 ? new ViewHolder(v) : new LoadMoreHolder(v2);
	}

	// 1为评论条目；2为底部的加载更多
	@Override
	public int getItemViewType(int position) {
		// Example: with 10 comments and loadMore, position 10 is type 2 and positions 0 to 9 are
		// type 1.
		return position == comments.size() && loadMore ? 2 : 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		if (holder != null && holder instanceof ViewHolder) {
			Log.w("hurry", "ViewHolder");
			ViewHolder viewHolder = (ViewHolder) holder;

			final CommentInfo comment = comments.get(position);

			viewHolder.tvName.setText(comment.getNickname());
			viewHolder.tvComment.setText(comment.getContent());

			// createTime is read as milliseconds since the epoch and formatted in the device's
			// default time zone.
			long date = comment.getCreateTime();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			Date dt = new Date(date);
			String sDateTime = sdf.format(dt); // 得到日期的表示：2006/08/31
			viewHolder.tvDate.setText(sDateTime);

			double star = comment.getStar();
			// Stars are rounded to the nearest half up, for example 2.5 shows three filled stars.
			// All five are first set filled, then the stars above the count are set to empty, so
			// a recycled holder does not keep the previous row's empty stars.
			viewHolder.star1.setImageResource(R.drawable.star_red_big);
			viewHolder.star2.setImageResource(R.drawable.star_red_big);
			viewHolder.star3.setImageResource(R.drawable.star_red_big);
			viewHolder.star4.setImageResource(R.drawable.star_red_big);
			viewHolder.star5.setImageResource(R.drawable.star_red_big);
			// Zero empties all five stars, and a value above 0 but below 1.5 keeps one. For
			// example, 3.7 falls in 3.5 to 4.5 and keeps four. A value of 4.5 or more matches no
			// branch and keeps all five filled.
			if (star == 0) {
				viewHolder.star1.setImageResource(R.drawable.star_null_big);
				viewHolder.star2.setImageResource(R.drawable.star_null_big);
				viewHolder.star3.setImageResource(R.drawable.star_null_big);
				viewHolder.star4.setImageResource(R.drawable.star_null_big);
				viewHolder.star5.setImageResource(R.drawable.star_null_big);
			} else if (star > 0 && star < 1.5f) {
				viewHolder.star2.setImageResource(R.drawable.star_null_big);
				viewHolder.star3.setImageResource(R.drawable.star_null_big);
				viewHolder.star4.setImageResource(R.drawable.star_null_big);
				viewHolder.star5.setImageResource(R.drawable.star_null_big);
			} else if (star >= 1.5 && star < 2.5) {
				viewHolder.star3.setImageResource(R.drawable.star_null_big);
				viewHolder.star4.setImageResource(R.drawable.star_null_big);
				viewHolder.star5.setImageResource(R.drawable.star_null_big);
			} else if (star >= 2.5 && star < 3.5) {
				viewHolder.star4.setImageResource(R.drawable.star_null_big);
				viewHolder.star5.setImageResource(R.drawable.star_null_big);
			} else if (star >= 3.5 && star < 4.5) {
				viewHolder.star5.setImageResource(R.drawable.star_null_big);
			}

			Log.w("hurry", "头像" + comment.getAvatar());
			// With no avatar, a load still running for the previous row is cancelled and the
			// default icon is shown.
			if (comment.getAvatar() != null && comment.getAvatar().length() > 0) {
				// fit() sizes the image to the ImageView, and the default icon shows while loading
				// and on error.
				Picasso.with(mContext).load(comment.getAvatar()).placeholder(R.drawable.mine_icon).error(R.drawable.mine_icon).fit().into(viewHolder.ivIcon);
			} else {
				Picasso.with(mContext).cancelRequest(viewHolder.ivIcon);
				viewHolder.ivIcon.setImageResource(R.drawable.mine_icon);
			}
			

			// 设置preview中要显示的照片
			if (comment.getPhoto().length() > 0) {
				Log.w("hurry", "照片有" + comment.getPhoto());
				String[] pics = comment.getPhoto().split(",");

				// 加载照片
	            viewHolder.gridPics.setAdapter(new RecyclerCommentPics_Adapter(mContext,new MyCommentInfo(pics,comment.getContent()), width, true));
				
			} else {
				Log.w("hurry", "照片无" + comment.getPhoto());
				viewHolder.gridPics.setAdapter(null);
			}

			// The listener is read at bind time, so rows bound before setOnItemClick get no click
			// handler. The position passed on is the one captured at bind.
			if (mOnItemClickLitener != null) {
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mOnItemClickLitener.onItemClick(comment, position);
							}
						});
			}
		} else if (holder != null && holder instanceof LoadMoreHolder) {
			Log.w("hurry", "LoadMoreHolder");
			// The footer likewise gets a click handler only if a load-more listener was set before
			// it is bound.
			if (mLoadmoreListener != null) {
				((LoadMoreHolder) holder).tvLoadmore
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mLoadmoreListener.onLoadmore();
							}
						});
			}
		}
	}

	@Override
	public int getItemCount() {
		int count = 0;
		// A null or empty list gives 0 rows, so the footer is hidden even when loadMore is true.
		// Otherwise 10 comments give 11 rows with loadMore and 10 without.
		if (comments != null && comments.size() != 0) {
			if (loadMore) {
				count = comments.size() + 1;
			} else {
				count = comments.size();
			}
		}
		Log.w("hurry", "count=" + count);
		return count;
	}

	static class LoadMoreHolder extends RecyclerView.ViewHolder {
		public TextView tvLoadmore;

		public LoadMoreHolder(View v) {
			super(v);
			tvLoadmore = (TextView) v.findViewById(R.id.tvItem_bottom_loadmore);
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView ivIcon;
		public TextView tvName, tvDate, tvComment;
		public ImageView star1, star2, star3, star4, star5;
		public RecyclerView gridPics;

		public ViewHolder(final View v) {
			super(v);
			tvName = (TextView) v.findViewById(R.id.tvItem_comment_name);
			tvDate = (TextView) v.findViewById(R.id.tvItem_comment_date);
			tvComment = (TextView) v.findViewById(R.id.tvItem_comment_content);
			ivIcon = (ImageView) v.findViewById(R.id.ivItem_comment_icon);
			gridPics = (RecyclerView) v.findViewById(R.id.gridItem_comment_pics);
			// Uses the static mContext, so an adapter must have been constructed first; the photo
			// strip scrolls horizontally.
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			gridPics.setLayoutManager(linearLayoutManager);
			star1 = (ImageView) v.findViewById(R.id.ivStar_comentList_1);
			star2 = (ImageView) v.findViewById(R.id.ivStar_comentList_2);
			star3 = (ImageView) v.findViewById(R.id.ivStar_comentList_3);
			star4 = (ImageView) v.findViewById(R.id.ivStar_comentList_4);
			star5 = (ImageView) v.findViewById(R.id.ivStar_comentList_5);
		}
	}

	public interface OnItemClick {
		public void onItemClick(CommentInfo comment, int position);
	}

	/**
	 * Adapter for up to three comment photos, each of which opens LookPics when tapped.
	 */
	class PicsAdapter extends BaseAdapter {

		private String[] mPics;
		private String comment = "";

		public PicsAdapter(String[] pics, String comment) {
			this.mPics = pics;
			this.comment = comment;
		}

		@Override
		public int getCount() {
			// Example: five URLs give three cells, and two URLs give two.
			return mPics.length <= 3 ? mPics.length : 3; // 设置评论界面最多显示3张图片
		}

		@Override
		public Object getItem(int position) {
			return mPics[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each cell is inflated afresh with the static inflater, and convertView is not
			// reused.
			View picView = inflater.inflate(R.layout.item_comment_pic, null);
			Log.w("hurry", "图片：" + mPics[position]);
			ImageView iv = (ImageView) picView
					.findViewById(R.id.ivItem_comment_pic);
			if (mPics[position] != null && mPics[position].length() > 0) {
				// The suffix from MyTools.qiniu1_300() is appended to each URL before loading.
				// Null or empty entries are not loaded but still respond to a tap.
				Picasso.with(mContext).load(mPics[position]+MyTools.qiniu1_300())
				.placeholder(R.drawable.loading_city).error(R.drawable.load_error_city).fit().into(iv);
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Log.w("hurry", "进入查看评论图片界面");
					Intent intent = new Intent(mContext, LookPics.class);
					intent.putExtra("index", position);
					// The full array is sent, not only the cells shown, with the tapped position
					// as index.
					intent.putExtra("pics", mPics);
					intent.putExtra("comment", comment);
					mContext.startActivity(intent);
				}
			});

			return picView;
		}

	}

}
