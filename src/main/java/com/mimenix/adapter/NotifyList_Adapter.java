/*
 * Feeds a ListView with notification rows from a NotifyInfo list. Each row shows a title, a brief,
 * the push date formatted as MM-dd HH:mm, a Picasso-loaded cover and a marker for unread items.
 * The constructor derives the cover size from the screen width into static fields, and each newly
 * created row's holder copies that size into the cover's layout params. Rows are recycled through
 * the convert view, whose tag keeps the holder.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.NotifyInfo;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotifyList_Adapter extends BaseAdapter {

    private Context context;
    private ArrayList<NotifyInfo> mInfos;
    /**
     * Static, so every instance and holder uses the size from the most recently constructed
     * adapter.
     */
    private static int picWidth;
    private static int picHeight;

    public NotifyList_Adapter(ArrayList<NotifyInfo> mInfos,Context context,int screenWidth) {
        this.mInfos = mInfos;
        this.context = context;
        picWidth = screenWidth - MyTools.dip2px(44,context);
        // The width-to-height ratio is 2.24: a picWidth of 1000 gives picHeight (int)446.4 = 446.
        picHeight = (int)(picWidth/2.24);
    }

    @Override
    public int getCount() {
        return null == mInfos?0:mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        NotifyHolder holder;

        // A null cv means there is no row to reuse, so one is inflated and its holder is stored in
        // the tag; otherwise the tag returns the holder without any findViewById calls.
        if (cv == null){
            cv = LayoutInflater.from(context).inflate(R.layout.item_notify,parent,false);
            holder = new NotifyHolder(cv);
            cv.setTag(holder);
        }else {
            holder = (NotifyHolder)cv.getTag();
        }

        NotifyInfo info = mInfos.get(position);
        holder.tvTitle.setText(info.getNoticeTitle());
        holder.tvDesc.setText(info.getNoticeBrief());
        holder.tvDate.setText(MyTools.initDate("MM-dd HH:mm",info.getPushDate()));

        Picasso.with(context)
                .load(info.getNoticeCover()+MyTools.qiniuWH(600,267))
                .into(holder.ivCover);

        Log.w("hurry"," pic = "+info.getNoticeCover()+MyTools.qiniuWH(600,267));

        // The marker is hidden only when getReadStatus() is 1; any other value shows it.
        holder.ivNew.setVisibility(info.getReadStatus()==1?View.GONE:View.VISIBLE);

        return cv;
    }

    private static class NotifyHolder{
        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvDesc;
        private ImageView ivCover;
        private ImageView ivNew;
        private LinearLayout linLookContent;

        NotifyHolder(View view){
            tvTitle = (TextView)view.findViewById(R.id.tvItem_notify_title);
            tvDate = (TextView)view.findViewById(R.id.tvItem_notify_date);
            tvDesc = (TextView)view.findViewById(R.id.tvItem_notify_desc);
            ivNew = (ImageView)view.findViewById(R.id.ivItem_notify_new);
            ivCover = (ImageView)view.findViewById(R.id.ivItem_notify_cover);
            // The size is written into the inflated view's layout params once per new row, and
            // reused rows keep it.
            ivCover.getLayoutParams().height = picHeight;
            ivCover.getLayoutParams().width = picWidth;
            linLookContent = (LinearLayout)view.findViewById(R.id.linItem_notify_lookContent);

        }
    }
}
