/*
 * Shows a list of routes where each row carries the route name, a dash-joined summary of its stops
 * and a collapsible nested list of those stops grouped by day. The open or closed state is kept on
 * each AllRoutesInfo through isOpen and setOpen. The click handlers flip that flag and call
 * notifyDataSetChanged, and the next bind sets the visibility of the nested list and its toggle
 * controls from it. The inner BranchsAdapter renders the stops and uses the outer context both to
 * load each stop's picture with Picasso and to open ScenicDetail_Activity for a tapped stop.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.fragment.store.ScenicDetail_Activity;
import com.mimenix.info.AllRoutesInfo;
import com.mimenix.info.BranchsInfo;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecyclerGuideRoutes_Adapter extends
        RecyclerView.Adapter<RecyclerGuideRoutes_Adapter.ViewHolder> {

    /**
     * Shared with the caller by reference; the open flags set by the click handlers are written
     * into these same objects, so they persist across rebinding and scrolling.
     */
    private List<AllRoutesInfo> routes;
    private Context mContext;

    private OnItemClick mOnItemClickLitener;

    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener=mOnItemClickLitener;
    }

    public interface OnItemClick {
        void onItemClick(AllRoutesInfo info,int position);
    }

    public RecyclerGuideRoutes_Adapter(Context context, List<AllRoutesInfo> routes) {
        mContext = context;
        this.routes = routes;
    }

    @Override
    public RecyclerGuideRoutes_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                                   int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                .item_reviewdway_list, viewGroup, false);
        return new RecyclerGuideRoutes_Adapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerGuideRoutes_Adapter.ViewHolder viewHolder, final int
            position) {
        // Captured as final so the click handlers below can reach this row's route.
        final AllRoutesInfo route = routes.get(position);
        // A null route, or one without route info, skips all text and toggle setup below; only the
        // item click handler is still considered.
        if (route!=null&&route.getRouteInfo()!=null){
            viewHolder.tvRouteName.setText(route.getRouteInfo().getRouteName()+":");
            // getDays() must not be null here, since its size is read directly; the same list is
            // later handed to the nested adapter.
            List<BranchsInfo> branchs = route.getDays();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < branchs.size(); i++) {
                BranchsInfo branch = branchs.get(i);
                buffer.append(branch.getScenicName() + " - ");
            }
            // Each stop adds its name plus " - ", and the last two characters are then dropped.
            // Stops A and B build "A - B - ", which becomes "A - B " with one trailing space; with
            // no stops the text is empty.
            String ways = buffer.length() == 0 ? "" : buffer.substring(0, buffer.length() - 2);
            viewHolder.tvWays.setText(ways);


            // A fresh vertical layout manager is set on each bind, replacing whichever one the
            // recycled holder had.
            LinearLayoutManager linearLayoutManager = new
                    LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            viewHolder.recyclerBranchs.setLayoutManager(linearLayoutManager);
            viewHolder.recyclerBranchs.setHasFixedSize(true);
            // Open shows the stop list and the collapse control and hides the expand icon; closed
            // does the reverse, so only one of the two toggles is visible at a time.
            if (route.isOpen()){
                viewHolder.recyclerBranchs.setVisibility(View.VISIBLE);
                viewHolder.linUp.setVisibility(View.VISIBLE);
                viewHolder.ivOpen.setVisibility(View.GONE);
            }else {
                viewHolder.recyclerBranchs.setVisibility(View.GONE);
                viewHolder.linUp.setVisibility(View.GONE);
                viewHolder.ivOpen.setVisibility(View.VISIBLE);
            }

            // A new nested adapter is built on every bind, with this row's stops.
            viewHolder.recyclerBranchs.setAdapter(new BranchsAdapter(route.getDays()));
            // Expands only a closed row.
            viewHolder.ivOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These handlers read routes.get(position) at click time, while linWayName
                    // toggles the captured route; both lead to the same item as long as the list is
                    // not reordered between bind and click.
                    if (!routes.get(position).isOpen()){
                        routes.get(position).setOpen(true);
                        notifyDataSetChanged();
                    }

                }
            });
            // Collapses only an open row; a tap on a row that is already closed changes nothing
            // and triggers no refresh.
            viewHolder.linUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (routes.get(position).isOpen()){
                        routes.get(position).setOpen(false);
                        notifyDataSetChanged();
                    }
                }
            });

            // Unlike the two icons, the route name toggles in both directions: each tap inverts
            // the captured route's flag.
            viewHolder.linWayName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (route.isOpen()){
                        route.setOpen(false);
                    }else {
                        route.setOpen(true);
                    }
                    // Writes the captured route back at the bind-time position before every row is
                    // rebound with the new flag.
                    routes.set(position,route);
                    notifyDataSetChanged();
                }
            });
        }

        // This sits outside the null check, so a row whose route is null still reports taps and
        // passes null as the route. It is set only if a callback was registered before this bind.
        if (mOnItemClickLitener!=null){
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(route,position);
                }
            });
        }

    }

    /**
     * Renders one route's stops in order. Each stop shows a star rating, an optional explanation
     * and suggested play time, and a picture. A day header appears above the first stop of each
     * day, and a connecting line appears below every stop except the last. It is an inner class so
     * it can use the outer adapter's context.
     */
    class BranchsAdapter extends RecyclerView
            .Adapter<RecyclerGuideRoutes_Adapter.BranchsAdapter.BranchsHolder> {
        private List<BranchsInfo> infos;
        List<String> days;

        public BranchsAdapter(List<BranchsInfo> infos) {
            this.infos = infos;
            days = new ArrayList<>();
        }

        @Override
        public RecyclerGuideRoutes_Adapter.BranchsAdapter.BranchsHolder onCreateViewHolder
                (ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_guideroutes_branchs, parent, false);

            return new BranchsHolder(v);
        }

        @Override
        public void onBindViewHolder(BranchsHolder holder, int position) {
            final BranchsInfo branch = infos.get(position);
            int day = branch.getDay();

            // only the first entry of each day shows the day header
            if (position == 0 || infos.get(position - 1).getDay() != day) {
                holder.tvDay.setVisibility(View.VISIBLE);
                holder.linDay.setVisibility(View.VISIBLE);
                holder.tvLine.setVisibility(View.VISIBLE);
            } else {
                holder.tvDay.setVisibility(View.GONE);
                holder.linDay.setVisibility(View.GONE);
                holder.tvLine.setVisibility(View.GONE);
            }
            Log.w("hurry", "day=" + day);

            // Pads single-digit days with a leading zero, so day 3 becomes "DAY03" while day 12
            // stays "DAY12".
            String _day=day<10?"0"+day:""+day;

            holder.tvDay.setText("DAY" + _day);
            // Scenic type 1 gets one fixed label and every other value gets the other.
            holder.tvType.setText(branch.getScenicType() == 1 ? "玩" : "吃");
            holder.tvEx.setText(branch.getScenicExp());
            // The explanation view is hidden only when the text is null; an empty string still
            // leaves it visible.
            holder.tvEx.setVisibility(branch.getScenicExp()==null?View.GONE:View.VISIBLE);
            holder.tvName.setText(branch.getScenicName());
            // A null advised time leaves the field blank instead of showing the label alone.
            holder.tvPlayHours.setText(branch.getAdviseTime()==null?"":"建议游玩时间:"+branch.getAdviseTime
                    ());

            // All five stars are set filled, then the stars above the rounded rating are set to
            // empty. For example, 2.0 empties stars 3 to 5, and any rating of 4.5 or higher keeps
            // all five filled.
            double star = branch.getStar();
            holder.star1.setImageResource(R.drawable.star_red_big);
            holder.star2.setImageResource(R.drawable.star_red_big);
            holder.star3.setImageResource(R.drawable.star_red_big);
            holder.star4.setImageResource(R.drawable.star_red_big);
            holder.star5.setImageResource(R.drawable.star_red_big);
            // Only a rating of exactly zero empties all five stars; a negative rating matches none
            // of the branches and keeps all five filled.
            if (star == 0) {
                holder.star1.setImageResource(R.drawable.star_null_big);
                holder.star2.setImageResource(R.drawable.star_null_big);
                holder.star3.setImageResource(R.drawable.star_null_big);
                holder.star4.setImageResource(R.drawable.star_null_big);
                holder.star5.setImageResource(R.drawable.star_null_big);
            } else if (star > 0 && star < 1.5) {

                holder.star2.setImageResource(R.drawable.star_null_big);
                holder.star3.setImageResource(R.drawable.star_null_big);
                holder.star4.setImageResource(R.drawable.star_null_big);
                holder.star5.setImageResource(R.drawable.star_null_big);
            } else if (star >= 1.5 && star < 2.5) {
                holder.star3.setImageResource(R.drawable.star_null_big);
                holder.star4.setImageResource(R.drawable.star_null_big);
                holder.star5.setImageResource(R.drawable.star_null_big);
            } else if (star >= 2.5 && star < 3.5) {
                holder.star4.setImageResource(R.drawable.star_null_big);
                holder.star5.setImageResource(R.drawable.star_null_big);
            } else if (star >= 3.5 && star < 4.5) {
                holder.star5.setImageResource(R.drawable.star_null_big);
            }
            // The connecting line under a stop is hidden for the last stop, so the list ends
            // without a trailing line.
            if (position == infos.size() - 1) {
                holder.tvLine2.setVisibility(View.GONE);
            } else {
                holder.tvLine2.setVisibility(View.VISIBLE);
            }

            if (position==infos.size()-1){
                holder.tvLine2.setVisibility(View.GONE);
            }else {
                holder.tvLine2.setVisibility(View.VISIBLE);
            }

            Log.w("hurry","Picasso 路线："+position);
            // The image URL is the stop's image address with the string from MyTools.qiniu1_300()
            // appended. A placeholder shows while the image loads and an error image shows if
            // loading fails; fit() scales the image to the ImageView's size.
            Picasso.with(mContext).load(branch.getScenicImages()+ MyTools.qiniu1_300())
                    .placeholder(R.drawable.loading_city).error(R.drawable
                    .load_error_city).fit().into(holder.ivPic);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ScenicDetail_Activity.class);
                    // The scenic id is converted with Integer.valueOf before it is passed,
                    // together with the scenic type and a fromType of 2, to the detail screen.
                    int id = Integer.valueOf(branch.getScenicId());
                    intent.putExtra("scenicId", id);
                    intent.putExtra("scenicType", branch.getScenicType());
                    intent.putExtra("fromType", 2);
                    Log.w("hurry","getScenicId="+branch.getScenicId());
                    mContext.startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null stop list counts as empty.
            return infos == null ? 0 : infos.size();
        }

        /**
         * Looks up every view of a stop row once, when the holder is created, so binding only sets
         * values.
         */
        public class BranchsHolder extends RecyclerView.ViewHolder {
            public TextView tvDay, tvType, tvEx, tvName, tvPlayHours, tvComment, tvLine, tvLine2;
            public ImageView ivPic, star1, star2, star3, star4, star5;
            public LinearLayout linDay;

            public BranchsHolder(View view) {
                super(view);
                tvEx = (TextView) view.findViewById(R.id.tvItem_secnic_ex);
                ivPic = (ImageView) view.findViewById(R.id.ivItem_scenic_pic);
                tvComment = (TextView) view.findViewById(R.id.tvItem_secnic_comment);
                tvName = (TextView) view.findViewById(R.id.tvItem_secnic_name);
                tvPlayHours = (TextView) view.findViewById(R.id.tvItem_secnic_playhours);
                tvType = (TextView) view.findViewById(R.id.tvItem_secnic_type);


                tvDay = (TextView) view.findViewById(R.id.tvItem_day_day);
                linDay = (LinearLayout) view.findViewById(R.id.linItem_day_day);
                tvLine = (TextView) view.findViewById(R.id.tvItem_day_line);
                tvLine2 = (TextView) view.findViewById(R.id.tvItem_day_line2);

                star1 = (ImageView) view.findViewById(R.id.ivStar_scenicList_1);
                star2 = (ImageView) view.findViewById(R.id.ivStar_scenicList_2);
                star3 = (ImageView) view.findViewById(R.id.ivStar_scenicList_3);
                star4 = (ImageView) view.findViewById(R.id.ivStar_scenicList_4);
                star5 = (ImageView) view.findViewById(R.id.ivStar_scenicList_5);
            }
        }

    }

    /**
     * Caches the route row's views. linUp and linWayName are private but still reachable from the
     * outer adapter, because it encloses this class.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvRouteName, tvWays;
        public ImageView ivOpen;
        private LinearLayout linUp, linWayName;
        public RecyclerView recyclerBranchs;

        public ViewHolder(View v) {
            super(v);
            tvRouteName = (TextView) v.findViewById(R.id.tvItem_guideRoute_name);
            tvWays = (TextView) v.findViewById(R.id.tvItem_guideRoute_ways);

            ivOpen = (ImageView) v.findViewById(R.id.ivItem_guideRoute_open);
            recyclerBranchs = (RecyclerView) v.findViewById(R.id.recyclerItem_guideRoute_branchs);
            linUp = (LinearLayout) v.findViewById(R.id.linItem_route_up);

            linWayName = (LinearLayout) v.findViewById(R.id.linItem_guideRoute_wayName);
        }
    }


    @Override
    public int getItemCount() {
        // A null route list counts as empty, so no rows are shown until data is supplied.
        return routes == null ? 0 : routes.size();
    }

}
