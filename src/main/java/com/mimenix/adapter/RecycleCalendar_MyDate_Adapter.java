/*
 * Lists months like the guide calendar, but here the day grid is selectable: tapping a day flips
 * its click flag when the month allows clicks, and then the whole list is rebound. Each bind wraps
 * the month's day list in a new MyCalendarAdapter, which is how a flipped flag reaches the screen.
 * The month list sits in a public static field, so other code can read the selections from it.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.MyCalendarInfo;
import com.mimenix.info.MyCalendarList_Info;
import com.mimenix.tools.views.MyGridView;

import java.util.List;

public class RecycleCalendar_MyDate_Adapter extends RecyclerView.Adapter<RecycleCalendar_MyDate_Adapter.ViewHolder> {

    private Context mContext ;
    /**
     * Replaced by each constructor, so all instances and outside readers share the latest list.
     */
    public static List<MyCalendarList_Info> datas;


    public RecycleCalendar_MyDate_Adapter(Context context, List<MyCalendarList_Info> datas) {
        mContext = context;
        RecycleCalendar_MyDate_Adapter.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_calendarlist,viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvDate.setText(datas.get(position).getYear()+"年"+datas.get(position).getMonth()+"月");
        List<MyCalendarInfo> days = datas.get(position).getMyCalendarInfo();
        holder.gridCalendar.setAdapter(new MyCalendarAdapter(days,mContext));

        // The outer position is captured at bind; the grid click uses it to find the month and
        // dayPosition to find the day.
        holder.gridCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int dayPosition, long id) {
                // Months whose isCanClick() returns false ignore taps entirely.
                if (datas.get(position).isCanClick()){
                    MyCalendarInfo _info = datas.get(position).getMyCalendarInfo().get(dayPosition);
                    // The flag is flipped on the stored object, and set() puts that same object
                    // back at the same index, so the list changes only in that flag.
                    if (_info.isClick()){
                        _info.setClick(false);
                        datas.get(position).getMyCalendarInfo().set(dayPosition,_info);
                    }else {
                        _info.setClick(true);
                        datas.get(position).getMyCalendarInfo().set(dayPosition,_info);
                    }
                    // Rebinding every month rebuilds each grid's adapter from the updated flags;
                    // e.g. tapping day 3 of a clickable month selects it, and a second tap clears
                    // it.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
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
