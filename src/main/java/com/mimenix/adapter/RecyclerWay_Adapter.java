/*
 * Lists saved routes. Rows whose state is exactly "E" show the route name, a delete icon and an
 * optional click callback, and all other rows get an empty layout. Deleting asks for confirmation,
 * removes the route from the list and rebinds every row. datas is static and holds the list object
 * passed to the latest constructor, so removals change the caller's list and are seen by any other
 * code that reads this field.
 */
package com.mimenix.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.MainWayInfo;
import com.mimenix.tools.MyTools;

import java.util.List;

public class RecyclerWay_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static and shared by all instances; it refers to the caller's own list object.
     */
    public static List<MainWayInfo> datas;
    private Context mContext;
    /**
     * Null until setOnItemClick is called; rows are given item-click listeners only while it is
     * set.
     */
    private OnItemClick mOnItemClickLitener;

    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public RecyclerWay_Adapter(Context context, List<MainWayInfo> routes) {
        mContext = context;
        datas = routes;
    }

    @Override
    public int getItemViewType(int position) {
        // State must be non-null, and only exactly "E" gives the full row type 1.
        return datas.get(position).getState().equals("E") ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_lsit_way_main, viewGroup, false);
        View v2 = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_service_none, viewGroup, false);
        if (viewType == 1) {
            return new ViewHolder(v);
        } else {
            return new Item2ViewHolder(v2);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Placeholder rows are left unbound.
        if (viewHolder != null && viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.tvName.setText(datas.get(position).getRouteName());
            holder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The captured position stays correct after a delete because the delete
                    // handler calls notifyDataSetChanged, which rebinds every row.
                    showDelDialog(position);
                }
            });

            // 如果设置了回调，则设置点击事件
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The route is looked up when the click happens, using the position from
                        // the last bind.
                        mOnItemClickLitener.onItemClick(datas.get(position), position);
                    }
                });
            }
        }
    }

    /**
     * Builds a custom confirmation dialog 280dp wide with a transparent window background, showing
     * the route's name.
     */
    private void showDelDialog(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View _view = LayoutInflater.from(mContext).inflate(R.layout.dialog_del_pic, null);
        builder.setView(_view);
        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, mContext);
        dialog.getWindow().setAttributes(params);
        TextView tvMsg = (TextView) _view.findViewById(R.id.tvDialog_del_message);
        tvMsg.setText("确认删除该路线： " + datas.get(index).getRouteName() + " ?");

        TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
        TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the route shifts later routes down by one, and notifyDataSetChanged
                // rebinds every row so their captured positions match again. For example, deleting
                // index 1 of three routes moves the third route to index 1.
                datas.remove(index);
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivDel;

        public TextView tvName;
        public TextView tvState;

        public ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvItem_wayName_main);
            tvState = (TextView) view.findViewById(R.id.tvItem_wayState_main);
            ivDel = (ImageView) view.findViewById(R.id.ivItem_wayManager_del);
        }
    }

    public static class Item2ViewHolder extends RecyclerView.ViewHolder {
        public Item2ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Callback that receives the clicked route and its position.
     */
    public interface OnItemClick {
        void onItemClick(MainWayInfo info, int index);
    }


}
