/*
 * Fills a ListView with visitor entries, showing a date heading only on the first entry met for
 * each title. A StringBuffer kept by the adapter records titles already seen. When a title is new,
 * its entry is marked with setShowDate(true), and that flag decides whether the heading, its
 * divider and a spacing bar are shown. Because the mark stays on the entry, a row keeps its
 * heading when it scrolls back into view.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.VisitorInfo;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VisitorList_Adapter extends BaseAdapter {

    private List<VisitorInfo> mInfos;
    private Context context;

    public VisitorList_Adapter(List<VisitorInfo> mInfos, Context context) {
        this.mInfos = mInfos;
        this.context = context;
        // The buffer starts empty for each adapter, so headings depend on the order in which
        // getView first meets each title.
        buffer = new StringBuffer();
    }

    @Override
    public int getCount() {
        return mInfos == null ? 0 : mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private StringBuffer buffer;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        // Recycled rows reuse the holder stored as the view's tag, avoiding repeated findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_visitor, parent, false);
            holder = new MyHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        String _title = mInfos.get(position).getTitle();
        // Titles are matched as substrings of all titles seen so far. For example, after "ab" is
        // appended, a later title "b" counts as seen and gets no heading. An empty title is always
        // found at index 0, so it never marks its entry.
        if (buffer.indexOf(_title) == -1) {
            buffer.append(_title);
            mInfos.get(position).setShowDate(true);
        }
        holder.tvDate.setText(_title);
        holder.tvNickName.setText(mInfos.get(position).getNickname());
        holder.tvDate2.setText(MyTools.initDate("yyyy-MM-dd HH:mm:ss",mInfos.get(position).getModifyDate()));
        String _avatar = mInfos.get(position).getAvatar();
        // Entries without an avatar URL get the default drawable, which also replaces any image
        // left on a recycled row.
        if (!TextUtils.isEmpty(_avatar))
            Picasso.with(context).load(_avatar).into(holder.ivIcon);
        else
            holder.ivIcon.setImageResource(R.drawable.avatar_def);

        holder.tvDate.setVisibility(mInfos.get(position).isShowDate()==true?View.VISIBLE:View.GONE);
        holder.divide.setVisibility(mInfos.get(position).isShowDate()==true?View.VISIBLE:View.GONE);
        // The first row never shows the spacing bar, even when it carries a heading.
        if (mInfos.get(position).isShowDate()&&position!=0) {
            holder.linDivide.setVisibility(View.VISIBLE);
        } else {
            holder.linDivide.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class MyHolder {
        private TextView tvDate, tvDate2,tvNickName;
        private ImageView ivIcon;
        private View divide;
        private LinearLayout linDivide;

        MyHolder(View view) {
            tvDate = (TextView) view.findViewById(R.id.tvItem_visitor_date);
            tvDate2 = (TextView) view.findViewById(R.id.tvItem_visitor_date2);
            tvNickName = (TextView)view.findViewById(R.id.tvItem_visitor_nickname);
            ivIcon = (ImageView)view.findViewById(R.id.ivItem_visitor_icon);
            divide = view.findViewById(R.id.viewItem_visitor_divide);
            linDivide = (LinearLayout)view.findViewById(R.id.divideItem_visitor);
        }
    }
}
