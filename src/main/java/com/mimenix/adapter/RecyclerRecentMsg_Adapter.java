/*
 * Lists recent chat conversations: name, date, a preview chosen by message type, unread count, a
 * failure mark and an avatar. A long press flags just that row to show its delete button and
 * redraws every row. The delete button removes the contact through the NIM MsgService and then
 * from the list. Row taps go to the OnItemClick listener, which is attached only in
 * onBindViewHolder when it is set, so it must be set before rows bind. The list lives in a static
 * field that is shared by all instances and replaced by each constructor.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.MsgList_Info;
import com.mimenix.tools.MyConstant;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecyclerRecentMsg_Adapter extends RecyclerView.Adapter<RecyclerRecentMsg_Adapter.MsgHolder> {

    /**
     * Static: shared by every instance of this adapter and replaced by each constructor, so it
     * holds the list passed in last.
     */
    public static List<MsgList_Info> datas;
    private Context mContext;
    private OnItemClick mOnItemClickLitener;

    /**
     * Only rows bound after this call get the click handler; rows already on screen keep what they
     * had.
     */
    public void setOnItemClick(OnItemClick mOnItemClickLitner) {
        this.mOnItemClickLitener = mOnItemClickLitner;
    }

    public interface OnItemClick {
        void onItemClick(MsgList_Info msgInfo, int index);
    }

    public RecyclerRecentMsg_Adapter(Context context, List<MsgList_Info> datas) {
        this.mContext = context;
        RecyclerRecentMsg_Adapter.datas = datas;
    }

    @Override
    public MsgHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_recent_msg, viewGroup, false);
        return new MsgHolder(v);
    }

    @Override
    public void onBindViewHolder(MsgHolder holder, final int position) {
        final MsgList_Info data = datas.get(position);

        // The fade-in plays again on every bind while the flag is set, including the full redraws
        // that a long press triggers.
        if (data.isShowDel()) {
            holder.tvDel.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
            holder.tvDel.setVisibility(View.VISIBLE);
        } else {
            holder.tvDel.setVisibility(View.GONE);
        }

        holder.tvName.setText(data.getName());
        // The two service accounts get a visible tag and a blue name; all others get no tag and a
        // black name. getAccount must not be null.
        holder.tvTag.setVisibility(data.getAccount().equals(MyConstant.kefu_1) || data.getAccount().equals(MyConstant.kefu_2) ? View.VISIBLE : View.GONE);
        holder.tvName.setTextColor(data.getAccount().equals(MyConstant.kefu_1) || data.getAccount().equals(MyConstant.kefu_2) ? mContext.getResources().getColor(R.color.blue_main) : mContext.getResources().getColor(R.color.black_title));
        // The timestamp is taken as milliseconds since the epoch and printed as year.month.day
        // with dots, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date dt = new Date(data.getTime());
        String _time = sdf.format(dt);
        holder.tvTime.setText(_time);
        Log.w("devlog", "消息类型：" + data.getMessageType() + "  消息状态：" + data.getMsgStatus());
        // getMessageType must not be null. Non-text types get a bracketed label, and any type not
        // listed falls back to the last message text.
        if (data.getMessageType().equals("text")) {
            holder.tvContent.setText(data.getLastMsg());
        } else if (data.getMessageType().equals("image")) {
            holder.tvContent.setText("[图片]");
        } else if (data.getMessageType().equals("video")) {
            holder.tvContent.setText("[视频]");
        } else if (data.getMessageType().equals("avchat")) {
            holder.tvContent.setText("[音视频通话]");
        } else if (data.getMessageType().equals("audio")) {
            holder.tvContent.setText("[语音]");
        } else if (data.getMessageType().equals("location")) {
            holder.tvContent.setText("[位置]");
        } else {
            holder.tvContent.setText(data.getLastMsg());
        }
        // INVISIBLE rather than GONE, so the badge keeps its space and the row layout does not
        // shift.
        if (data.getNoReadNum() > 0) {
            holder.tvUnread.setVisibility(View.VISIBLE);
            holder.tvUnread.setText(data.getNoReadNum() + "");
        } else {
            holder.tvUnread.setVisibility(View.INVISIBLE);
        }

        // Only the exact status string "fail" shows the failure icon; getMsgStatus must not be
        // null.
        if (data.getMsgStatus().equals("fail")) {
            holder.ivFail.setVisibility(View.VISIBLE);
        } else {
            holder.ivFail.setVisibility(View.GONE);
        }

        // A null or empty icon skips the Picasso load; a failed load shows the same default image
        // as the placeholder.
        if (data.getIcon() != null && data.getIcon().length() > 0)
            Picasso.with(mContext)
                    .load(data.getIcon())
                    .placeholder(R.drawable.icon_msg_iqdod_def)
                    .error(R.drawable.icon_msg_iqdod_def)
                    .fit()
                    .into(holder.ivIcon);

        // The click passes the data object and the position captured when this row was bound.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(data, position);
                }
            });
        }

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Sets the flag on the pressed row and clears it on all others, so at most one
                // delete button shows. For example, pressing row 2 of 5 clears rows 0, 1, 3 and 4.
                // Returning true consumes the long press.
                for (int i = 0; i < datas.size(); i++) {
                    MsgList_Info _info = datas.get(i);
                    _info.setShowDel(i == position);
                    datas.set(i, _info);
                }
                notifyDataSetChanged();
                return true;
            }
        });
        holder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact is deleted in the NIM service before the row leaves the local list.
                NIMClient.getService(MsgService.class).deleteRecentContact(data.getRecentContact());
                // Uses the bind-time position. The full notifyDataSetChanged that follows rebinds
                // every row, so the remaining rows get handlers with their new positions.
                datas.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return datas == null ? 0 : datas.size();
    }

    static class MsgHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon, ivContent;
        TextView tvContent, tvTime, tvUnread;
        TextView tvName, tvDel, tvTag;
        private LinearLayout linContent;
        ImageView ivFail;

        MsgHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvItem_msg_name);
            tvContent = (TextView) v.findViewById(R.id.tvItem_msg_content);
            tvTime = (TextView) v.findViewById(R.id.tvItem_msg_time);
            tvUnread = (TextView) v.findViewById(R.id.tvItem_msg_noread);
            ivIcon = (ImageView) v.findViewById(R.id.ivItem_msg_icon);
            ivContent = (ImageView) v.findViewById(R.id.ivItem_msg_content);
            ivFail = (ImageView) v.findViewById(R.id.ivItem_msg_faild);
            tvDel = (TextView) v.findViewById(R.id.tvItem_msg_del);
            tvTag = (TextView) v.findViewById(R.id.tvItem_msg_tag);
        }
    }
}
