/*
 * Lists months in a RecyclerView, with each row titled by its year and month followed by 年 and 月
 * and holding a MyGridView of that month's entries. Every bind builds a new GuideCalendar_Adapter
 * over the month's getGuideCalendarInfos(), so a recycled row's grid is fully replaced.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.CalendarList_Info;
import com.mimenix.tools.views.MyGridView;

import java.util.List;

public class RecycleCalendar_GuideDate_Adapter extends RecyclerView.Adapter<RecycleCalendar_GuideDate_Adapter.ViewHolder> {


    private Context mContext ;
    private List<CalendarList_Info> datas;

    public RecycleCalendar_GuideDate_Adapter(Context context, List<CalendarList_Info> datas) {
        mContext = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_calendarlist,viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvDate.setText(datas.get(position).getYear()+"年"+datas.get(position).getMonth()+"月");
        // Creating a fresh grid adapter on each bind keeps a recycled row from showing the
        // previous month's days.
        holder.gridCalendar.setAdapter(new GuideCalendar_Adapter(datas.get(position).getGuideCalendarInfos(),mContext));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero months.
        return datas == null?0:datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        MyGridView gridCalendar;

        public ViewHolder(View v) {
            super(v);

            tvDate = (TextView)v.findViewById(R.id.tvItem_calendarList_date);
            gridCalendar = (MyGridView)v.findViewById(R.id.gridItem_calendarList);
        }
    }
}
