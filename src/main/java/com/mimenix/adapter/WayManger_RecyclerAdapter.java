/*
 * Shows route entries in a RecyclerView, each with a name, a cover image, a day and scenic-spot
 * count, and a move-to-top icon. Row clicks and icon clicks go to an EditRouteClickListener with
 * the holder's adapter position read at click time. The row click also passes the route id. The
 * first row hides the icon and the dashed connector.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fang.dashview.DashView;
import com.mimenix.R;
import com.mimenix.info.RouteInfo;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WayManger_RecyclerAdapter extends RecyclerView.Adapter<WayManger_RecyclerAdapter.WayHolder> {
    private List<RouteInfo> datas;
    private Context context;
    /**
     * Optional; while it is null, both click handlers do nothing.
     */
    private EditRouteClickListener routeClickListener;
    public void setEditRouteClickListener(EditRouteClickListener listener) {
        this.routeClickListener = listener;
    }

    public WayManger_RecyclerAdapter(List<RouteInfo> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public WayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the adapter's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_waymanager, parent, false);
        return new WayHolder(view);
    }

    @Override
    public void onBindViewHolder(final WayHolder holder, int position) {
        // INVISIBLE rather than GONE keeps the icon's space, so the first row lines up with the
        // others.
        if (position == 0) {
            holder.ivUpTop.setVisibility(View.INVISIBLE);
        } else {
            holder.ivUpTop.setVisibility(View.VISIBLE);
        }
        holder.tvName.setText(datas.get(position).getRouteName());
        holder.dash.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

        String _cover = datas.get(position).getCover();
        // The URL gets the MyTools.qiniu1_300() suffix appended. The placeholder shows while
        // loading and when the cover is empty, which also clears images left on recycled holders.
        if (!TextUtils.isEmpty(_cover))
            Picasso.with(context).load(_cover + MyTools.qiniu1_300()).placeholder(R.drawable.placeholder_300).into(holder.ivCover);
        else
            holder.ivCover.setImageResource(R.drawable.placeholder_300);

        // For example, 3 days and 5 spots show "3天，5个景点".
        holder.tvDays.setText(datas.get(position).getDayNum() + "天，" + datas.get(position).getScenicNum() + "个景点");

        // Listeners are replaced on each bind and read getAdapterPosition at click time, so moved
        // rows report their current index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (routeClickListener != null)
                    routeClickListener.onEditRouteClickListener(holder.getAdapterPosition(),datas.get(holder.getAdapterPosition()).getRouteId());
            }
        });

        holder.ivUpTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter only reports the tap; it does not reorder datas itself.
                if (routeClickListener != null)
                    routeClickListener.onUpTopListener(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    static class WayHolder extends RecyclerView.ViewHolder {
        private TextView tvName,
                tvDays;
        private DashView dash;
        private ImageView ivCover, ivUpTop;

        WayHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvItem_wayName_main);
            tvDays = (TextView) view.findViewById(R.id.tvItem_wayManager_days);
            ivUpTop = (ImageView) view.findViewById(R.id.ivItem_wayManager_uptop);
            dash = (DashView) view.findViewById(R.id.dashItem_wayManager);
            ivCover = (ImageView) view.findViewById(R.id.ivItem_wayManager_cover);
        }
    }

    /**
     * onEditRouteClickListener gets the position and route id of a tapped row. onUpTopListener
     * gets the position whose up icon was tapped.
     */
    public interface EditRouteClickListener {
        void onEditRouteClickListener(int position,int routeId);

        void onUpTopListener(int position);
    }
}
