/*
 * Lists the user's bound payout accounts, each with an icon, a type label and a radio icon.
 * Selection is stored in each AccountList_Info's select flag. Tapping an unselected radio rewrites
 * the flag on every item so that exactly one is selected, then redraws the list. Because the list
 * is held by reference, the caller can read the choice back from its own objects.
 */
package com.mimenix.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.AccountList_Info;

import java.util.List;

public class RecyclerCash_Adapter extends RecyclerView.Adapter<RecyclerCash_Adapter.ViewHolder> {

    /**
     * Held by reference; radio taps write the selection into these same objects.
     */
    private List<AccountList_Info> datas;
    private OnItemClick mOnItemClickLitener;

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnItemClick {
        void onItemClick(AccountList_Info info, int position);
    }

    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public RecyclerCash_Adapter(List<AccountList_Info> accounts) {
        this.datas = accounts;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvType, tvAccount, tvDel;
        private ImageView ivRadio;
        private ImageView ivIcon;

        public ViewHolder(View v) {
            super(v);
            tvType = (TextView) v.findViewById(R.id.tvItem_cash_accountType);
            tvAccount = (TextView) v.findViewById(R.id.tvItem_cash_account);
            tvDel = (TextView) v.findViewById(R.id.tvItem_cash_delAccount);
            ivRadio = (ImageView) v.findViewById(R.id.ivItem_cash_radio);
            ivIcon = (ImageView) v.findViewById(R.id.ivItem_cash_icon);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 给ViewHolder设置布局文件
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_acocunt_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final AccountList_Info info = datas.get(position);
        //绑定信息：0：支付宝，1：银行卡
        Log.w("hurry","bindID："+info.getBindId());
        // Bind type 0 gets the 支付宝 label and the alipay icon; any other value, not only 1, gets
        // 银行卡 and the unionpay icon.
        holder.tvType.setText(info.getBindType() == 0 ? "支付宝:" : "银行卡:");
        holder.tvAccount.setText(info.getAccount());
        holder.ivIcon.setImageResource(info.getBindType() == 0 ? R.drawable.alipay : R.drawable.unionpay);
        holder.ivRadio.setImageResource(info.isSelect() ? R.drawable.radio_checked : R.drawable.radio);
        holder.ivRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a radio that is already selected does nothing. Otherwise only the item
                // at the holder's current adapter position is set true and all others false, and
                // notifyDataSetChanged rebinds every card so all radios update. For example, with
                // three items and item 0 selected, a tap on item 2 leaves the flags false, false,
                // true.
                if (!info.isSelect()) {
                    for (int i = 0; i < datas.size(); i++) {
                        AccountList_Info _info = datas.get(i);
                        if (i == holder.getAdapterPosition()) {
                            _info.setSelect(true);
                        } else {
                            _info.setSelect(false);
                        }
                        datas.set(i, _info);
                    }
                    notifyDataSetChanged();
                }
            }
        });

        holder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Both the item and the index come from the card's position at tap time, not the position
        // captured at bind.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(datas.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
