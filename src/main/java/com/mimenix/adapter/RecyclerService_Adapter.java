/*
 * Shows a list of ServiceInfo entries in a RecyclerView, using a full service row for entries
 * whose state is "E" and an empty placeholder row for every other entry. Full rows show the fee, a
 * label picked by item type, a seat count for some types and the model text. Their edit control
 * opens EditService_Activity with the entry and its adapter position at click time as extras.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.fragment.store.EditService_Activity;
import com.mimenix.info.ServiceInfo;

import java.util.List;

public class RecyclerService_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ServiceInfo> datas;
    private Context mContext;

    public RecyclerService_Adapter(Context context, List<ServiceInfo> datas) {
        this.mContext = context;
        this.datas = datas;
    }


    @Override
    public int getItemViewType(int position) {
        // View type 1 means a full service row and 2 means the placeholder. The state must be
        // non-null, since equals is called on it.
        return datas.get(position).getState().equals("E")?1:2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_store_service, viewGroup, false);
        View v2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_service_none, viewGroup, false);
        // viewType 1 gets the editable row holder. Any other value gets Item2ViewHolder, which
        // binds nothing.
        return viewType==1?new RecyclerService_Adapter.ViewHolder(v):new Item2ViewHolder(v2);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Placeholder holders are not ViewHolder instances, so binding stops here and their layout
        // stays as inflated.
        if (viewHolder==null||(!(viewHolder instanceof ViewHolder)))return;
        final ViewHolder holder = (ViewHolder) viewHolder;
        final ServiceInfo info = datas.get(position);
        Log.w("hurry", "position=" + position);
        holder.tvFee.setText("" + info.getItemFee());
        String _content = "";
        String _sit = "";
        int type = info.getItemType();
        // Types 1 and 3 add the seat count with a suffix; for example, seat 7 shows "7座". Types 2
        // and 4 leave it blank, and type 5 uses the free-text getOtherPlay value. Any other type
        // leaves both content and seat empty.
        if (type == 1) {
            _content = "接送机包车";
            _sit = info.getItemSit() + "座";
        } else if (type == 2) {
            _content = "接送机徒步";
            _sit = "";
        } else if (type == 3) {
            _content = "陪玩包车";
            _sit = info.getItemSit() + "座";
        } else if (type == 4) {
            _content = "陪玩徒步";
            _sit = "";
        } else if (type ==5) {
            _content = info.getOtherPlay();
            _sit = "";
        }
        holder.tvSitNum.setText(_sit);
        holder.tvContent.setText(_content);
        holder.tvCar.setText(info.getItemModel());
        holder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,EditService_Activity.class);
                // Passing the object as an extra compiles only because ServiceInfo is Serializable
                // or Parcelable. It is stored under the key "info".
                intent.putExtra("info",info);
                // getAdapterPosition is read at click time, so the index sent is the row's
                // position then, not the one captured at bind time.
                intent.putExtra("index",holder.getAdapterPosition());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFee,tvCar,tvEdit,tvContent,tvSitNum;
        public ViewHolder(View view) {
            super(view);
            tvCar = (TextView)view.findViewById(R.id.tvItem_service_car);
            tvContent = (TextView)view.findViewById(R.id.tvItem_service_content);
            tvEdit = (TextView)view.findViewById(R.id.tvItem_service_edit);
            tvFee = (TextView)view.findViewById(R.id.tvItem_service_fee);
            tvSitNum = (TextView)view.findViewById(R.id.tvItem_service_sit);
        }
    }

    private static class Item2ViewHolder extends RecyclerView.ViewHolder {

        Item2ViewHolder(View view) {
            super(view);
        }

    }
}
