/*
 * Shows notification rows in a RecyclerView using the item_notify layout, with a title, a brief, a
 * date, a Picasso-loaded cover, an unread marker and an optional click callback. The constructor
 * computes the cover size into static fields, and each new ViewHolder applies that size to the
 * cover view. Clicks are reported through OnItemClick with the item and its position, but only for
 * rows bound after setOnItemClick was called.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.NotifyInfo;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Notify_RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private ArrayList<NotifyInfo> mInfos;
    private static int picWidth;
    /**
     * Static and overwritten by each constructor, so all holders take their size from the latest
     * adapter; e.g. a picWidth of 1000 gives a height of 446.
     */
    private static int picHeight;

    /**
     * Stays null until setOnItemClick is called, and rows bound while it is null get no click
     * listener.
     */
    private OnItemClick mOnItemClickLitener;

    public void setOnItemClick(OnItemClick mOnItemClickLitener){
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public Notify_RecyclerAdapter(ArrayList<NotifyInfo> mInfos,Context context,int screenWidth) {
        this.mInfos = mInfos;
        this.context = context;
        picWidth = screenWidth - MyTools.dip2px(44,context);
        picHeight = (int)(picWidth/2.24);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notify,viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        NotifyInfo info = mInfos.get(position);
        holder.tvTitle.setText(info.getNoticeTitle());
        holder.tvDesc.setText(info.getNoticeBrief());
        holder.tvDate.setText(MyTools.initDate("MM-dd HH:mm",info.getPushDate()));

        Picasso.with(context)
                .load(info.getNoticeCover()+MyTools.qiniuWH(600,267))
                .into(holder.ivCover);

        Log.w("hurry"," pic = "+info.getNoticeCover()+MyTools.qiniuWH(600,267));

        // Here the marker is hidden only for read status 2; every other value, 1 included, shows
        // it.
        holder.ivNew.setVisibility(info.getReadStatus()==2?View.GONE:View.VISIBLE);

        if (mOnItemClickLitener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from bind time, but the item is looked up in mInfos at
                    // click time, so it reflects the list as it stands then.
                    mOnItemClickLitener.onItemClick(mInfos.get(position),position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return null == mInfos ? 0:mInfos.size();
    }


    private static class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvDesc;
        private ImageView ivCover;
        private ImageView ivNew;

        public ViewHolder(View view){
            super(view);
            tvTitle = (TextView)view.findViewById(R.id.tvItem_notify_title);
            tvDate = (TextView)view.findViewById(R.id.tvItem_notify_date);
            tvDesc = (TextView)view.findViewById(R.id.tvItem_notify_desc);
            ivNew = (ImageView)view.findViewById(R.id.ivItem_notify_new);
            ivCover = (ImageView)view.findViewById(R.id.ivItem_notify_cover);
            ivCover.getLayoutParams().height = picHeight;
            ivCover.getLayoutParams().width = picWidth;
        }

    }

    /**
     * Callback passed to setOnItemClick and invoked from a row's click listener on the main
     * thread.
     */
    public interface OnItemClick{
        /**
         * 点击回调
         * @param info 对应的数据
         * @param position 位置
         */
        void onItemClick(NotifyInfo info , int position);
    }

}
