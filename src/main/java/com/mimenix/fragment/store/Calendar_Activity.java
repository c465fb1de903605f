/*
 * Shows the next three months as a grid of day cells and lets the user pick a rest mode or pause
 * orders. In this grid, the cells flagged as clicked mark rest days. On start it reads a
 * comma-separated list of second-level timestamps, a rest type and a work state from the launching
 * Intent. Each of initData, noOrders and noOrdersForWorkDay rebuilds allInfos from scratch and
 * hands it to a fresh adapter through setCalendar, and getRestTimes turns the clicked cells back
 * into timestamps. Leaving by the back icon or the back key returns the three values as the
 * activity result and writes them through DBTools.updateStoreInfo.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.RecycleCalendar_MyDate_Adapter;
import com.mimenix.info.MyCalendarInfo;
import com.mimenix.info.MyCalendarList_Info;
import com.mimenix.tools.DBTools;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.dialog.DelDialog;
import com.mimenix.tools.views.RecycleViewDivider;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 日历
 */

public class Calendar_Activity extends Activity implements View.OnClickListener,DelDialog.DelListeren{

    private ImageView ivBack;
    private TextView tvStopOrder;//暂不接单
    private TextView tvYear;//全年无休
    private TextView tvWeak;//每周休息两天
    private RecyclerView recyclerCalendar;
    /**
     * Scratch list for the month being built; each builder reassigns it once per month, so
     * afterwards it holds only the last month's cells.
     */
    private List<MyCalendarInfo> calendarInfos;//每个月的日期对象
    /**
     * One entry per displayed month, three after any build; every builder replaces the whole list
     * rather than editing it in place.
     */
    private List<MyCalendarList_Info> allInfos;//所有月的日期数组
    private RecycleCalendar_MyDate_Adapter mAdapter;
    /**
     * Stays empty when the Intent carries no restTime; only initData reads it, while the value
     * sent back is recomputed from the cells by getRestTimes.
     */
    private String restTime = "";//休息日期，所有月的，每个日期是时间戳，逗号隔开,传递过来的时间只是用户的休息时间
    private DelDialog delDialog = null;
    /**
     * Static, so the value outlives this activity instance and is shared with anything else that
     * reads it; setViews overwrites it from the Intent each time the screen opens.
     */
    public static int restType = 1;//1代表全年无休，2代表周末休息，工作日不接单
    /**
     * Also static and reset from the Intent in setViews; onSure toggles it between 1 and 0.
     */
    public static int workState = 1;//1接单中  0暂不接单
    /**
     * Taken from MyApplication; onSure writes workState through it, and both exit paths write all
     * three values.
     */
    private SQLiteDatabase db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_calendar);
        // Views must be bound before setViews paints them, and restTime must be read before
        // setViews, because in the open state setViews calls initData, which parses it.
        initViews();
        if(getIntent().getStringExtra("restTime")!=null){
            restTime = getIntent().getStringExtra("restTime");
        }
        delDialog = new DelDialog();
        db = ((MyApplication)getApplication()).getSqlite();
        setViews();
    }

    /**
     * Builds the three-month grid, flags each day found in restTime as clicked, then shows the
     * grid.
     */
    private void initData(){
        //1.解析传递来的休息时间
        String[] arrayRest = restTime.split(",");
        String[] newRestTime = null;
        if(arrayRest.length>0){
            newRestTime = new String[arrayRest.length];
            Log.w("hurry","newRestTime长度："+newRestTime.length);
            for (int n = 0;n<arrayRest.length;n++){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                if(arrayRest[n].length()>0){
                    // Seconds become milliseconds and are formatted in local time as yyyy/MM/dd,
                    // so only the calendar day survives and the time of day is dropped.
                    long _day = Long.valueOf(arrayRest[n]);//秒级时间戳
                    Date dt = new Date(_day*1000);
                    String rTime = sdf.format(dt);
                    Log.w("hurry","休息时间:"+rTime);
                    newRestTime[n] = rTime;
                }
            }
        }
        List<MyCalendarInfo> rests = new ArrayList<>();
        int day;
        int month;
        int year;
        if(newRestTime!=null){
            for (int r = 0;r<newRestTime.length;r++){

                if(newRestTime[r] !=null){
                    // Fixed positions in yyyy/MM/dd: characters 0-3 are the year, 5-6 the month
                    // and 8-9 the day; Integer.valueOf drops leading zeros, so "05" becomes 5.
                    day = Integer.valueOf(newRestTime[r].substring(8,10));
                    month = Integer.valueOf(newRestTime[r].substring(5,7));
                    Log.w("hurry","day="+day+"month="+month);
                    year = Integer.valueOf(newRestTime[r].substring(0,4));
                    Log.w("hurry","year="+year);
                    // rests is a plain list, so a repeated timestamp adds a duplicate entry that
                    // matches the same cell again, which is harmless.
                    rests.add(new MyCalendarInfo(day,0,year,month,false,false));
                }
            }
        }
        allInfos = new ArrayList<>();
        Log.w("hurry", "星期：" + MyTools.getWeekDayFromDate(MyTools.getYear(), MyTools.getMonth()));
        int _m;
        int _y;
        // Covers three months starting from the current one. Since the offset is at most 2, only
        // 13 and 14 can overflow, and they roll into January and February of the next year; for
        // example, month 11 gives 11, 12, then 1 with the year plus one.
        for (int z = 0; z < 3; z++) {//循环几个月
            calendarInfos = new ArrayList<>();
            _m = MyTools.getMonth() + z;
            _y = MyTools.getYear();//年
            if (_m == 13) {//如果月份大于12，则月份置为1
                _m = 1;
                _y = MyTools.getYear() + 1;//年再加一
            } else if (_m == 14) {
                _m = 2;
                _y = MyTools.getYear() + 1;//年再加一
            }
            Log.w("hurry", "星期：" + MyTools.getWeekDayFromDate(_y, _m));
            // weak_index blank cells pad the first row. With weak_index 3, cells 0-2 are blanks
            // and cell 3 is day 1, which is why the day is computed as i + 1 - weak_index.
            int weak_index = MyTools.getWeekDayFromDate(_y, _m);//该月第一天是属于星期几
            int today = 0;
            // Only the first month can have passed days; later months keep today at 0, so no day
            // there falls below it.
            if(z==0){
                today = MyTools.getCurrentMonthDay();
            }
            int days = MyTools.getMonthDays(_m, _y);//该月天数
            for (int i = 0; i < days + weak_index; i++) {//每个月的日期，包括空空
                MyCalendarInfo info = new MyCalendarInfo();
                if (i < weak_index) {
                    // Blank padding cells get day 0, count as passed and are never clicked, so
                    // getRestTimes never emits them.
                    info.setDay(0);
                    info.setPass(true);
                    info.setClick(false);
                } else {
                    info.setClick(false);
                    if(rests.size()>0){
                        for (int a=0;a<rests.size();a++){
                            // Rest days are matched by year, month and day.
                            if(rests.get(a).getYear() == _y && rests.get(a).getMonth() == _m){//先比较月份
                                if(i+1-weak_index == rests.get(a).getDay()){
                                    info.setClick(true);
                                }
                            }
                        }
                    }
                    info.setDay(i + 1 - weak_index);
                    info.setYear(_y);
                    info.setMonth(_m);
                    // Days before today are marked passed but keep their clicked flag, so a past
                    // rest day is still returned by getRestTimes.
                    if (i + 1 - weak_index < today) {
                        info.setPass(true);
                    } else {
                        info.setPass(false);
                    }
                }
                calendarInfos.add(info);
            }
            allInfos.add(new MyCalendarList_Info(_y, _m, calendarInfos, 0, 0, 0, true));
        }
        setCalendar();
    }

    private void initViews() {
        recyclerCalendar = (RecyclerView) findViewById(R.id.recycler_calendarList);
        tvStopOrder = (TextView) findViewById(R.id.tvCala_stop_order);
        tvYear = (TextView) findViewById(R.id.tvCala_noRest_allYear);
        tvWeak = (TextView) findViewById(R.id.tvCala_noRest_weakday);
        ivBack = (ImageView) findViewById(R.id.ivBack_Calendar);
        recyclerCalendar.addItemDecoration(new RecycleViewDivider(Calendar_Activity.this, LinearLayoutManager.HORIZONTAL, 1,getResources().getColor(R.color.divide)));//设置分割线

        tvStopOrder.setOnClickListener(this);
        tvYear.setOnClickListener(this);
        tvWeak.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void setViews() {
        Log.w("hurry","restTime2="+restTime);
        restType = getIntent().getIntExtra("restType",1);
        workState = getIntent().getIntExtra("workState",1);
        Log.w("hurry","restType="+restType+"  /  workState="+workState);
        // In the open state the grid always comes from restTime, even when restType is 2;
        // noOrdersForWorkDay runs only when the user picks that mode.
        if(workState == 1) {//营业状态
            tvStopOrder.setText("暂不接单");
            initData();//初始化日历数据
            if(restType == 1){//全年无休
                tvYear.setBackgroundResource(R.drawable.text_blue);
                tvWeak.setBackgroundResource(R.drawable.btn_blue2);
            }else{
                tvYear.setBackgroundResource(R.drawable.btn_blue2);
                tvWeak.setBackgroundResource(R.drawable.text_blue);
            }
        }else{//休息状态
            // In the paused state restTime is ignored: every day is flagged as clicked, so
            // getRestTimes will later return all of them.
            noOrders(true);//禁用点击事件
            tvStopOrder.setText("开始接单");
            tvYear.setBackgroundResource(R.drawable.btn_gray2);
            tvWeak.setBackgroundResource(R.drawable.btn_gray2);
        }
    }

    /**
     * Builds a new adapter on each call, so every rebuild of allInfos must be followed by this
     * call before it is shown.
     */
    private void setCalendar() {
        MyTools.setRecyclerLin(Calendar_Activity.this, recyclerCalendar);
        mAdapter = new RecycleCalendar_MyDate_Adapter(Calendar_Activity.this, allInfos);
        recyclerCalendar.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack_Calendar:
                // The result is set before finish so the caller receives it. getRestTimes is
                // computed a second time for the database write, and gives the same string because
                // the cells do not change in between.
                Intent intent = new Intent();
                Log.w("hurry","restTime3="+restTime);
                intent.putExtra("restType",restType);
                intent.putExtra("restTime",getRestTimes());
                intent.putExtra("workState",workState);
                setResult(MyConstant.RESULT_CALANDER,intent);
                DBTools.updateStoreInfo(db,"restTime",getRestTimes(),"string");
                DBTools.updateStoreInfo(db,"restType",""+restType,"int");
                DBTools.updateStoreInfo(db,"workState",""+workState,"int");
                finish();
                break;
            case R.id.tvCala_stop_order://暂不接单
                // The confirmation comes back through onSure, the DelListeren callback this
                // activity implements.
                delDialog.show(getFragmentManager(),"stop_ordering");
                break;
            case R.id.tvCala_noRest_allYear://全年无休
                Log.w("hurry","全年无休");
                // Does nothing if this mode is already set or orders are paused; otherwise it
                // clears every selection, so rest days picked earlier are lost.
                if(restType != 1 && workState != 0){
                    Log.w("hurry","全年无休2");
                    restType = 1;
                    tvYear.setBackgroundResource(R.drawable.text_blue);
                    tvWeak.setBackgroundResource(R.drawable.btn_blue2);
                    noOrders(false);
                    break;
                }
                Log.w("hurry","全年无休1");
                break;
            case R.id.tvCala_noRest_weakday://工作日不接单
                Log.w("hurry","工作日不接单");
                // Uses the same guards; on a switch the grid is rebuilt with the weekday columns
                // selected, replacing any earlier selection.
                if(restType != 2 && workState != 0){
                    Log.w("hurry","工作日不接单2");
                    restType = 2;
                    tvYear.setBackgroundResource(R.drawable.btn_blue2);
                    tvWeak.setBackgroundResource(R.drawable.text_blue);
                    noOrdersForWorkDay();
                    break;
                }
                Log.w("hurry","工作日不接单1");
                break;
        }
    }

    @Override//暂停接单dialog确认，开始接单点击事件
    public void onSure() {
        MyConstant.REMOVE_DISKCACH_SHOPINFO = true;
        if(workState == 1){
            workState = 0;
            tvStopOrder.setText("开始接单");
            noOrders(true);
            tvYear.setBackgroundResource(R.drawable.btn_gray2);
            tvWeak.setBackgroundResource(R.drawable.btn_gray2);
        }else{
            workState = 1;
            restType = 1;
            tvStopOrder.setText("暂不接单");
            noOrders(false);
            tvYear.setBackgroundResource(R.drawable.text_blue);
            tvWeak.setBackgroundResource(R.drawable.btn_blue2);
        }

        DBTools.updateStoreInfo(db,"workState",""+workState,"int");
        delDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back-icon branch of onClick; the result must be set before
        // super.onBackPressed finishes the activity.
        Intent intent = new Intent();
        intent.putExtra("restType",restType);
        intent.putExtra("restTime",getRestTimes());
        intent.putExtra("workState",workState);
        setResult(MyConstant.RESULT_CALANDER,intent);
        DBTools.updateStoreInfo(db,"restTime",getRestTimes(),"string");
        DBTools.updateStoreInfo(db,"restType",""+restType,"int");
        DBTools.updateStoreInfo(db,"workState",""+workState,"int");
        super.onBackPressed();
        Log.w("hurry","按下了back键   onBackPressed()");
    }

    /**
     * 返回所有休息时间
     * @return 以逗号隔开的秒级时间戳
     */
    private String getRestTimes(){
        StringBuffer buffer = new StringBuffer();
        String time ;
        List<MyCalendarInfo> infos;
        for (int i = 0;i<allInfos.size();i++){
            infos = allInfos.get(i).getMyCalendarInfo();
            for (int a = 0;a<infos.size();a++){
                MyCalendarInfo _info = infos.get(a);
                if(_info.isClick()){
                    // Builds an unpadded string such as year.3.5; SimpleDateFormat parses
                    // leniently by default and accepts one-digit values for MM and dd.
                    time = _info.getYear()+"."+_info.getMonth()+"."+_info.getDay();
                    Log.w("hurry","time="+time);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                    try {
                        // Parsing gives local midnight of that day in milliseconds, and dividing
                        // by 1000 gives the second-level form initData reads, so a round trip
                        // keeps the day even if an incoming timestamp was not at midnight.
                        long start = format.parse(time).getTime()/1000;
                        buffer.append(start+",");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Drops the trailing comma, and returns an empty string when no day is selected. Only days
        // in the three shown months can appear, so incoming rest days outside that window are
        // dropped.
        return buffer.length()==0 ?"":buffer.substring(0,buffer.length()-1);
    }

    /**
     * 所有日期统一设置选中状态
     * @param sure 为true时所有日期选中且不可点击
     */
    private void noOrders(boolean sure){
        allInfos = new ArrayList<>();
        Log.w("hurry", "星期：" + MyTools.getWeekDayFromDate(MyTools.getYear(), MyTools.getMonth()));
        int _m;
        int _y;
        for (int z = 0; z < 3; z++) {//循环几个月
            calendarInfos = new ArrayList<>();
            _m = MyTools.getMonth() + z;
            _y = MyTools.getYear();//年
            if (_m == 13) {//如果月份大于12，则月份置为1
                _m = 1;
                _y = MyTools.getYear() + 1;//年再加一
            } else if (_m == 14) {
                _m = 2;
                _y = MyTools.getYear() + 1;//年再加一
            }
            Log.w("hurry", "星期：" + MyTools.getWeekDayFromDate(_y, _m));
            int weak_index = MyTools.getWeekDayFromDate(_y, _m);//该月第一天是属于星期几
            int today = 0;
            if(z==0){
                today = MyTools.getCurrentMonthDay();
            }
            int days = MyTools.getMonthDays(_m, _y);//该月天数
            for (int i = 0; i < days + weak_index; i++) {//每个月的日期，包括空空
                MyCalendarInfo info = new MyCalendarInfo();
                if (i < weak_index) {
                    info.setDay(0);
                    info.setPass(true);
                    info.setClick(false);
                } else {
                    // Every real day, past ones included, gets the same flag, so with sure set
                    // getRestTimes returns every day of the three months.
                    info.setClick(sure);
                    info.setDay(i + 1 - weak_index);
                    info.setYear(_y);
                    info.setMonth(_m);
                    if (i + 1 - weak_index < today) {
                        info.setPass(true);
                    } else {
                        info.setPass(false);
                    }
                }
                calendarInfos.add(info);
            }
            // The last argument is false exactly when sure is true, whereas the other two builders
            // pass true.
            allInfos.add(new MyCalendarList_Info(_y, _m, calendarInfos, 0, 0, 0, !sure));
        }
        setCalendar();
    }

    /**
     * 工作日不接单
     */
    private void noOrdersForWorkDay(){
        allInfos = new ArrayList<>();
        Log.w("hurry", "星期：" + MyTools.getWeekDayFromDate(MyTools.getYear(), MyTools.getMonth()));
        int _m;
        int _y;
        for (int z = 0; z < 3; z++) {//循环几个月
            calendarInfos = new ArrayList<>();
            _m = MyTools.getMonth() + z;
            _y = MyTools.getYear();//年
            if (_m == 13) {//如果月份大于12，则月份置为1
                _m = 1;
                _y = MyTools.getYear() + 1;//年再加一
            } else if (_m == 14) {
                _m = 2;
                _y = MyTools.getYear() + 1;//年再加一
            }
            Log.w("hurry", "星期：" + MyTools.getWeekDayFromDate(_y, _m));
            int weak_index = MyTools.getWeekDayFromDate(_y, _m);//该月第一天是属于星期几
            int today = 0;
            if(z==0){
                today = MyTools.getCurrentMonthDay();
            }
            int days = MyTools.getMonthDays(_m, _y);//该月天数
            for (int i = 0; i < days + weak_index; i++) {//每个月的日期，包括空空
                MyCalendarInfo info = new MyCalendarInfo();
                if (i < weak_index) {
                    info.setDay(0);
                    info.setPass(true);
                    info.setClick(false);
                } else {
                    info.setClick(false);
                    // i counts cells including the padding, so i % 7 is the column in a seven-cell
                    // row; columns 0 and 6 stay unselected, and the i < 7 branch applies the same
                    // test to the first row. For example, with weak_index 2, cell 2 (day 1) is
                    // selected, cells 6 and 7 (days 5 and 6) are not, and cell 8 (day 7) is.
                    if(i<7 && i !=0 && i !=6){
                        info.setClick(true);
                    }else if(i>=7){
                        if((i%7!=0)&&(i%7!=6)){
                            info.setClick(true);
                        }
                    }
                    info.setDay(i + 1 - weak_index);
                    info.setYear(_y);
                    info.setMonth(_m);
                    if ((i + 1 - weak_index) < today) {
                        info.setPass(true);
                    } else {
                        info.setPass(false);
                    }
                }
                calendarInfos.add(info);
            }
            allInfos.add(new MyCalendarList_Info(_y, _m, calendarInfos, 0, 0, 0, true));
        }
        setCalendar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The test is strictly greater than 21, so MobclickAgent is called only on SDK 22 and
        // above, and lower versions skip these analytics calls.
        if(Build.VERSION.SDK_INT>21){
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT>21) {
            MobclickAgent.onResume(this);
        }
    }
}
