/*
 * Binds one day's stops using two view types. Stops whose state is "U" get the empty
 * item_service_none layout, and all other stops get item_way_list2 with type, city, name, an
 * editable note and a delete button. Each holder's TextWatcher writes note edits into
 * ListWay_Adapter.wayInfos at the stop's day and position. A delete tap sets mIndex from the
 * stop's day and then opens the confirmation dialog, which reads mIndex, so that assignment must
 * come first. Confirming removes the stop or marks it "U", then broadcasts "del_scenic" without
 * notifying this adapter.
 */
package com.mimenix.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.WayInfo;
import com.mimenix.tools.MyTools;

import java.util.List;

/**
 * Lists the stops of one day of a route. Rows whose state is "U" are hidden placeholders, and
 * edits are written back into ListWay_Adapter.wayInfos, the days this adapter's caller shows.
 */
public class RecyclerScenicChild_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This adapter's own day; ListWay_Adapter makes one adapter for each day.
     */
    public List<WayInfo> datas;
    private Context mContext;
    /**
     * Zero-based day index into ListWay_Adapter.wayInfos; only a delete tap assigns it, just
     * before showDelDialog reads it.
     */
    private int mIndex;

    /**
     * The index argument is only logged; mIndex is set later from the stop's own day.
     */
    public RecyclerScenicChild_Adapter(Context context, List<WayInfo> stops, int index) {
        Log.w("hurry", "RecyclerScenicChild_Adapter:  构造=" + index);
        mContext = context;
        datas = stops;
    }

    @Override
    public int getItemViewType(int position) {
        // A null state counts as a normal row; only exactly "U" selects the placeholder type 2.
        return (datas.get(position).getState() != null && datas.get(position).getState().equals("U")) ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both layouts are inflated on every call, and only the one matching viewType is returned.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_way_list2, viewGroup, false);
        View v2 = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_service_none, viewGroup, false);
        Log.w("hurry", "RecyclerScenicChild_Adapter:  类型=" + viewType);
        if (viewType == 1) {
            return new ViewHolderMain(v);
        } else {
            return new Item2ViewHolder(v2);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Placeholder holders are left unbound.
        if (holder != null && holder instanceof ViewHolderMain) {
            final WayInfo _info = datas.get(position);
            // Only stops with a non-empty name are bound; the name must be non-null for this
            // check.
            if (_info != null && _info.getScenicName().length() > 0) {
                ((ViewHolderMain) holder).tvXian.setVisibility(View.VISIBLE);
                ((ViewHolderMain) holder).tvType.setText(_info.getScenicType() == 1 ? "玩" : "吃");
                ((ViewHolderMain) holder).tvCity.setText("城市 : " + _info.getCityName());
                ((ViewHolderMain) holder).tvScenic.setText(_info.getScenicType() == 1 ? "景点 : " + _info.getScenicName() : "餐厅:" + _info.getScenicName());
                // The watcher of the stop this holder showed before is removed first, so neither
                // this setText nor later typing writes into that stop.
                ((ViewHolderMain) holder).etAwake.removeTextChangedListener(((ViewHolderMain) holder).watcher);
                ((ViewHolderMain) holder).etAwake.setText(_info.getScenicExp());

                ((ViewHolderMain) holder).ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Days are 1-based, so day 1 gives mIndex 0.
                        mIndex = _info.getDay() - 1;
                        Log.w("hurry", "删除景点：mindex=" + mIndex + "position=" + position);
                        showDelDialog(position);
                    }
                });

                ((ViewHolderMain) holder).watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        //datas.get(position) 当前天数的景点信息
                        List<WayInfo> _infos = ListWay_Adapter.wayInfos.get(datas.get(position).getDay() - 1);
                        // The same position indexes the day's list in wayInfos, so the two lists
                        // must stay in the same order. For example, day 2 at position 1 updates
                        // wayInfos.get(1).get(1).
                        WayInfo wInfo = _infos.get(position);
                        wInfo.setScenicExp(s.toString());
                        _infos.set(position, wInfo);
                        // The edited entry and the day list are written back at the same indexes
                        // they were read from.
                        ListWay_Adapter.wayInfos.set(datas.get(position).getDay() - 1, _infos);
                    }
                };
                ((ViewHolderMain) holder).etAwake.addTextChangedListener(((ViewHolderMain) holder).watcher);
            }
        }
    }

    //删除景点确认框
    private void showDelDialog(final int index) {
        // index is the stop's position within day mIndex; the message and the delete both read
        // from ListWay_Adapter.wayInfos, not from datas.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View _view = LayoutInflater.from(mContext).inflate(R.layout.dialog_del_pic, null);
        builder.setView(_view);
        final Dialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Fixes the dialog width at 280dp, converted to pixels for this screen's density.
        params.width = MyTools.dip2px(280, mContext);
        dialog.getWindow().setAttributes(params);
        TextView tvMsg = (TextView) _view.findViewById(R.id.tvDialog_del_message);
        tvMsg.setText("确认删除该景点： " + ListWay_Adapter.wayInfos.get(mIndex).get(index).getScenicName() + " ?");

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
                // A stop with branchId of 0 or less is removed from the list. Any other stop stays
                // in the list marked "U", which getItemViewType then shows as a placeholder.
                if (ListWay_Adapter.wayInfos.get(mIndex).get(index).getBranchId() <= 0) {
                    ListWay_Adapter.wayInfos.get(mIndex).remove(index);
                } else {
                    ListWay_Adapter.wayInfos.get(mIndex).get(index).setState("U");
                }
                // This adapter is not notified here; whatever receives "del_scenic" is expected to
                // refresh the list.
                mContext.sendBroadcast(new Intent("del_scenic"));
                dialog.dismiss();
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolderMain extends RecyclerView.ViewHolder {
        public TextView tvType;
        public TextView tvCity;
        public TextView tvScenic;
        private EditText etAwake;
        public ImageView ivDel;
        public TextView tvXian;
        /** The note watcher of the stop this holder shows now. */
        private TextWatcher watcher;


        public ViewHolderMain(View view) {
            super(view);


            tvXian = (TextView) view.findViewById(R.id.tvChild_xian);
            tvType = (TextView) view.findViewById(R.id.tvChild_way_type);
            tvCity = (TextView) view.findViewById(R.id.tvChild_way_city);
            tvScenic = (TextView) view.findViewById(R.id.tvChild_way_scenic);
            ivDel = (ImageView) view.findViewById(R.id.ivChild_way_del);
            etAwake = (EditText) view.findViewById(R.id.etChild_way_awake);
        }

    }

    /**
     * Holder for the empty layout used by "U" rows; it binds nothing.
     */
    public static class Item2ViewHolder extends RecyclerView.ViewHolder {
        public Item2ViewHolder(View v) {
            super(v);
        }
    }


}
