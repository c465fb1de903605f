/*
 * Shows visitor entries in a RecyclerView, marking the first entry bound for each title so only
 * that one shows a date heading. Titles already seen are kept in a static StringBuffer that each
 * constructor call resets. An optional click listener, set before rows are bound, gets the entry
 * and its bind-time position.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.VisitorInfo;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Visitor_RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static and public, so every instance shares it. Creating another adapter clears the record
     * of seen titles for all instances.
     */
    public static StringBuffer buffer;

    private OnItemClick mOnItemClickLitener;

    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClick {
        void onItemClick(VisitorInfo info, int position);
    }

    private List<VisitorInfo> mInfos;
    private Context context;

    public Visitor_RecyclerAdapter(List<VisitorInfo> mInfos, Context context) {
        this.mInfos = mInfos;
        this.context = context;
        buffer = new StringBuffer();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_visitor, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        String _title = mInfos.get(position).getTitle();
        // This is a substring match over all titles seen so far. A title contained in an earlier
        // one counts as seen, and an empty title never marks its entry, because indexOf returns 0.
        if (buffer.indexOf(_title) == -1) {
            Log.w("hurry","_title = "+_title);
            buffer.append(_title);
            mInfos.get(position).setShowDate(true);
        }

        holder.tvDate.setText(_title);
        holder.tvNickName.setText(mInfos.get(position).getNickname());
        // Unlike the ListView adapter, the visit time here leaves out seconds.
        holder.tvDate2.setText(MyTools.initDate("yyyy-MM-dd HH:mm",mInfos.get(position).getModifyDate()));
        String _avatar = mInfos.get(position).getAvatar();
        if (!TextUtils.isEmpty(_avatar))
            Picasso.with(context).load(_avatar).into(holder.ivIcon);
        else
            holder.ivIcon.setImageResource(R.drawable.avatar_def);

        Log.w("hurry","title = "+_title+"  buffer = "+buffer.toString()+"  isShow = "+mInfos.get(position).isShowDate());
        // Only the heading text and the spacing bar follow the flag here. The divide view the
        // holder finds keeps whatever visibility the layout gives it.
        holder.tvDate.setVisibility(mInfos.get(position).isShowDate()== true?View.VISIBLE:View.GONE);
        // Row 0 never shows the spacing bar, even when it carries a heading.
        if (mInfos.get(position).isShowDate()&&position!= 0) {
            holder.linDivide.setVisibility(View.VISIBLE);
        } else {
            holder.linDivide.setVisibility(View.GONE);
        }

        // Checked at bind time, so rows bound before setOnItemClick stay without a click handler
        // until they are bound again.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This uses the position captured at bind time, not getAdapterPosition. The
                    // reported index is the one current when the row was last bound.
                    mOnItemClickLitener.onItemClick(mInfos.get(position), position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mInfos == null ? 0 : mInfos.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate, tvDate2,tvNickName;
        private ImageView ivIcon;
        private View divide;
        private LinearLayout linDivide;

        public ViewHolder(View view) {
            super(view);
            tvDate = (TextView) view.findViewById(R.id.tvItem_visitor_date);
            tvDate2 = (TextView) view.findViewById(R.id.tvItem_visitor_date2);
            tvNickName = (TextView)view.findViewById(R.id.tvItem_visitor_nickname);
            ivIcon = (ImageView)view.findViewById(R.id.ivItem_visitor_icon);
            divide = view.findViewById(R.id.viewItem_visitor_divide);
            linDivide = (LinearLayout)view.findViewById(R.id.divideItem_visitor);
        }
    }
}
