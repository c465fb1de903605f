/*
 * Lists Transaction_Info records in a RecyclerView, one row per record with a formatted time, a
 * label and a signed fee chosen by bill type. A listener set through setOnItemClick is attached to
 * rows as they are bound. It receives the record and its adapter position read at click time.
 */
package com.mimenix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.Transaction_Info;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecyclerTransaction_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClick mOnItemClickLitener;

    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Package-private, so only classes in com.mimenix.adapter can implement it.
     */
    interface OnItemClick {
        void onItemClick(Transaction_Info info, int position);
    }

    private List<Transaction_Info> transactions;

    public RecyclerTransaction_Adapter(List<Transaction_Info> datas) {
        this.transactions = datas;
    }

    @Override
    public RecyclerTransaction_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_transaction_detail, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Every row comes from the same layout, so this cast always matches the holder built in
        // onCreateViewHolder.
        final ViewHolder holder = (ViewHolder) viewHolder;
        // A new formatter is built on each bind, using the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date dt = new Date(transactions.get(position).getCreateDate());
        String sTime = sdf.format(dt);
        holder.tvTime.setText(sTime);
        String label = "";
        String sign = "";
        int _type = transactions.get(position).getBillType();      //交易类型；0：我的报名，1：我的退款，2：我的提现，3：我的账户充值
        // Withdrawals (type 2) get "- " and the other listed types get "+ ". For example, type 2
        // with fee 50 shows "- 50". Any other type leaves label and sign empty, so only the bare
        // fee appears.
        if (_type == 0) {
            label = "报名";
            sign = "+ ";
        } else if (_type == 1) {
            label = "退款";
            sign = "+ ";
        } else if (_type == 2) {
            label = "提现";
            sign = "- ";
        } else if (_type == 3) {
            label = "充值";
            sign = "+ ";
        }
        holder.tvName.setText(label);
        holder.tvPrice.setText(sign+""+transactions.get(position).getFee());

        // The listener is checked at bind time, so rows bound before setOnItemClick get no click
        // handler until they are bound again.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, so a row that has moved reports
                    // its current index.
                    mOnItemClickLitener.onItemClick(transactions.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return transactions == null ? 0 : transactions.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvPrice, tvTime;

        public ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvItem_transaction_name);
            tvTime = (TextView) view.findViewById(R.id.tvItem_transaction_time);
            tvPrice = (TextView) view.findViewById(R.id.tvItem_transaction_price);
        }
    }

}
