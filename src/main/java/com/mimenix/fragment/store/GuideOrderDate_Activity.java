/*
 * Builds a three-month calendar of guide order dates and shows it in a list. onCreate reads the
 * rest times, rest type, work state and booked dates from the launching intent. It then fills
 * allInfos through one of two builders, and initViews hands that list to the adapter, so a builder
 * must run first. With work state 0 no day carries a rest or booked mark; otherwise rest and
 * booked timestamps are parsed and matched to each day. Leaving through the back icon or the back
 * key returns result code 540 with the chosen start and end text.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mimenix.R;
import com.mimenix.adapter.RecycleCalendar_GuideDate_Adapter;
import com.mimenix.info.CalendarList_Info;
import com.mimenix.info.GuideCalendarInfo;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.views.RecycleViewDivider;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GuideOrderDate_Activity extends Activity{

	private ImageView ivBack;
	private RecyclerView recyclerCalendar;
	private List<CalendarList_Info> allInfos;
	private List<GuideCalendarInfo> calendarInfos;
	private int startDate = 0;
	private int endDate = 0;
	private int clickDate = 0;
	private int mStartDate = 0;
	private int mEndDate = 0;
	/**
	 * Rest days as decimal timestamps in seconds, one per entry; must not be null when workState
	 * is not 0, since initData reads its length directly.
	 */
	private String[] restTimes;
	/**
	 * Comma-separated millisecond timestamps of booked days; must not be null when workState is
	 * not 0, because initData splits it directly.
	 */
	private String bookDate = "";
	private String[] newRestTime;
	private String[] newBeOrderTime;
	private Button btnAllyear,btnWeakday; //全年休息(1）还是周日休息(2)
	/**
	 * Chooses which button initViews shows: 1 shows btnAllyear, 2 shows btnWeakday, and any other
	 * value hides both.
	 */
	private int restType = 1;
	private int workState = 1;//判断是否有订单（0-无订单 1-有订单）
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyTools.setTheme(this);
		setContentView(R.layout.act_guide_orderdate);
		restTimes = getIntent().getStringArrayExtra("restTime");
		restType = getIntent().getIntExtra("restType", 1);
		workState = getIntent().getIntExtra("workState", 1);
		bookDate = getIntent().getStringExtra("bookDate");
		if (workState == 0){
			initNoOrder();
		}else {
			initData();
		}
		initViews();
	}
	/**
	 * Fills allInfos with the current month and the next two, without rest or booked marks; used
	 * only when workState is 0.
	 */
	private void initNoOrder(){
		allInfos = new ArrayList<CalendarList_Info>();
		for (int j = 0;j <3;j++){
			calendarInfos = new ArrayList<GuideCalendarInfo>();
			int mCurrentMonth = MyTools.getMonth() + j;
			int mCurrentYear = MyTools.getYear();
			// Month offsets go up to 2, so only 13 and 14 can overflow, and each wraps into the
			// next year; for example, month 12 with j = 2 gives 14, shown as month 2 of year + 1.
			if (mCurrentMonth == 13){
				mCurrentMonth = 1;
				mCurrentYear = MyTools.getYear() + 1;
			}else if (mCurrentMonth == 14){
				mCurrentMonth = 2;
				mCurrentYear = MyTools.getYear() + 1;
			}
			Log.w("hurry", "星期："+MyTools.getWeekDayFromDate(mCurrentYear, mCurrentMonth));
			//月初的星期偏移
			int weekIndex = MyTools.getWeekDayFromDate(mCurrentYear, mCurrentMonth);
			//当前天
			int currentDay = 0;
			// Only the first month has days in the past; later months use 0, so none of their days
			// is marked passed.
			if (j == 0){
				currentDay = MyTools.getCurrentMonthDay();
			}else {
				currentDay = 0;
			}
			//当月天数
			int monthDays = 0;
			monthDays = MyTools.getMonthDays(mCurrentMonth,mCurrentYear);
			//组成日历
			for (int i = 0;i < monthDays + weekIndex;i++){
				GuideCalendarInfo calendarInfo = new GuideCalendarInfo();
				// Cells before weekIndex are blank padding with day 0; for example, weekIndex 3
				// and 30 days give 33 cells, and i = 3 becomes day 1.
				if ( i < weekIndex){
					calendarInfo.setDay(0);
					calendarInfo.setPass(true);
					calendarInfo.setOrderType(0);
				}else {
					calendarInfo.setOrderType(1);
					calendarInfo.setDay(i + 1 - weekIndex);
					calendarInfo.setYear(MyTools.getYear());
					calendarInfo.setMonth(MyTools.getMonth());
					// A day earlier than today in the first month is marked passed; today itself
					// is not.
					if (i + 1 - weekIndex < currentDay){
						calendarInfo.setPass(true);
					}else {
						calendarInfo.setPass(false);
					}
				}
				calendarInfos.add(calendarInfo);
			}
			allInfos.add(new CalendarList_Info(mCurrentYear, mCurrentMonth, calendarInfos));
		}
	}
	/**
	 * 解析休息日期与预定日期，组成日历
     */
	private void initData(){
		allInfos = new ArrayList<CalendarList_Info>();
		String[] bookDateStr = bookDate.split(",");
		// The converted arrays keep the input lengths, so slots for empty entries stay null and
		// are skipped when restDays and bookedDays are built.
		newRestTime = new String[restTimes.length];//初始化休息时间
		newBeOrderTime = new String[bookDateStr.length];//初始化预约时间
		Log.w("hurry", "newRestTime长度："+newRestTime.length);
		List<GuideCalendarInfo> restDays = new ArrayList<GuideCalendarInfo>();
		List<GuideCalendarInfo> bookedDays = new ArrayList<GuideCalendarInfo>();
		if (restTimes.length > 0){
			for (int i = 0;i< restTimes.length;i++){
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
				if (restTimes[i].length() >0){
					//秒级别的10位数字时间戳
					long stamp = Long.valueOf(restTimes[i]);
					// Scaled by 1000 into the milliseconds Date expects; booked times below are
					// already in milliseconds and are used as they are.
					Date date = new Date(stamp * 1000L);
					// SimpleDateFormat uses the device's default time zone, so the calendar day a
					// timestamp lands on depends on that zone.
					String dateText = simpleDateFormat.format(date);
					Log.w("hurry", "休息时间:"+dateText);
					newRestTime[i] = dateText;
				}
			}
		}
		if (bookDateStr.length > 0){
			for (int i = 0;i< bookDateStr.length;i++){
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
				if (bookDateStr[i].length() >0){
					//毫秒级别的13位数字时间戳
					long stamp = Long.valueOf(bookDateStr[i]);
					Date date = new Date(stamp);
					String dateText = simpleDateFormat.format(date);
					Log.w("hurry", "预定时间:"+dateText);
					newBeOrderTime[i] = dateText;
				}
			}
		}

		if (newRestTime.length > 0) {
			for (int i = 0; i < newRestTime.length; i++) {
				if (newRestTime[i] != null){
					// The fixed yyyy/MM/dd layout puts the year at characters 0 to 3, the month at
					// 5 to 6 and the day at 8 to 9; parsing them gives numbers to compare with
					// each cell.
					String day = newRestTime[i].substring(8,10);
					String month = newRestTime[i].substring(5,7);
					String year = newRestTime[i].substring(0,4);
					GuideCalendarInfo dayInfo = new GuideCalendarInfo(Integer.valueOf(day),Integer.valueOf(year),Integer.valueOf(month));
					restDays.add(dayInfo);
				}
			}
		}
		if (newBeOrderTime.length > 0) {
			for (int i = 0; i < newBeOrderTime.length; i++) {
				if (newBeOrderTime[i] != null){
						String day = newBeOrderTime[i].substring(8,10);
						String month = newBeOrderTime[i].substring(5,7);
						String year = newBeOrderTime[i].substring(0,4);
						GuideCalendarInfo dayInfo = new GuideCalendarInfo(Integer.valueOf(day),Integer.valueOf(year),Integer.valueOf(month));
						bookedDays.add(dayInfo);
					}
			}
		}
		// Same three-month layout as initNoOrder, but here real days start at type 0 and blank
		// padding uses type 1.
		for (int j = 0;j <3;j++){
			calendarInfos = new ArrayList<GuideCalendarInfo>();
			int mCurrentMonth = MyTools.getMonth() + j;
			int mCurrentYear = MyTools.getYear();
			if (mCurrentMonth == 13){
				mCurrentMonth = 1;
				mCurrentYear = MyTools.getYear() + 1;
			}else if (mCurrentMonth == 14){
				mCurrentMonth = 2;
				mCurrentYear = MyTools.getYear() + 1;
			}
			Log.w("hurry", "星期："+MyTools.getWeekDayFromDate(mCurrentYear, mCurrentMonth));
			int weekIndex = MyTools.getWeekDayFromDate(mCurrentYear, mCurrentMonth);
			//当前天
			int currentDay = 0;
			if (j == 0){
				currentDay = MyTools.getCurrentMonthDay();
			}else {
				currentDay = 0;
			}

			//当月天数
			int monthDays = MyTools.getMonthDays(mCurrentMonth,mCurrentYear);

			for (int i = 0;i < monthDays + weekIndex;i++){
				GuideCalendarInfo calendarInfo = new GuideCalendarInfo();
				if ( i < weekIndex){
					calendarInfo.setDay(0);
					calendarInfo.setPass(true);
					calendarInfo.setOrderType(1);
				}else {
					calendarInfo.setOrderType(0);

					// Each day is compared with every rest entry and every booked entry, so the
					// work grows with month days times entry count.
					if (restDays.size() > 0) {
						for (int k = 0; k < restDays.size(); k++) {
							// The match checks year, month and day.
							if (restDays.get(k).getYear() == mCurrentYear && restDays.get(k).getMonth() == mCurrentMonth && i + 1 - weekIndex == restDays.get(k).getDay()) {
								Log.w("hurry","不接单="+restDays.get(k).getDay());
								calendarInfo.setOrderType(1);
							}
						}
					}
					// The booked check runs after the rest check, so a day listed in both ends
					// with type 2.
					if (bookedDays.size() > 0) {
						for (int k = 0; k < bookedDays.size(); k++) {
							if (bookedDays.get(k).getYear() == mCurrentYear && bookedDays.get(k).getMonth() == mCurrentMonth && i + 1 - weekIndex == bookedDays.get(k).getDay()) {
								Log.w("hurry","被预定="+bookedDays.get(k).getDay());
								calendarInfo.setOrderType(2);
							}
						}
					}
					calendarInfo.setDay(i + 1 -weekIndex);
					calendarInfo.setYear(MyTools.getYear());
					calendarInfo.setMonth(MyTools.getMonth());
					if (i + 1 - weekIndex < currentDay){
						calendarInfo.setPass(true);
					}else {
						calendarInfo.setPass(false);
					}

				}
				calendarInfos.add(calendarInfo);
			}
			allInfos.add(new CalendarList_Info(mCurrentYear, mCurrentMonth, calendarInfos));
		}
	}
	/**
	 * Binds the views, wires the back icon and attaches the adapter to allInfos, which onCreate
	 * must have built already.
	 */
	private void initViews(){
		btnAllyear = (Button) findViewById(R.id.btnCala_noRest_allYear);
		btnWeakday = (Button) findViewById(R.id.btnCala_noRest_weakday);
		btnAllyear.setVisibility(restType == 1 ? View.VISIBLE:View.GONE);
		btnWeakday.setVisibility(restType == 2 ? View.VISIBLE:View.GONE);
		recyclerCalendar = (RecyclerView) findViewById(R.id.recycler_calendarList);
		ivBack = (ImageView) findViewById(R.id.ivBack_myCalendar);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String _start = "";
				String _end = "";
				// A zero date means none was chosen and is returned as empty text; otherwise it
				// becomes year.month.day using the current year and month.
				if (startDate != 0){
					_start = MyTools.getYear()+"."+MyTools.getMonth()+ "." + startDate;
				}
				if (endDate != 0){
					_end = MyTools.getYear()+"."+MyTools.getMonth() + "." + endDate;
				}
				Intent intent = new Intent();
				intent.putExtra("start_date",_start);
				intent.putExtra("end_date",_end);
				intent.putExtra("int_start_date", mStartDate);
				intent.putExtra("int_end_date", mEndDate);
				// Result code 540 marks this return for the caller; both string extras are always
				// present, though they may be empty.
				setResult(540, intent);
				finish();
			}
		});

		MyTools.setRecyclerLin(this, recyclerCalendar);
		recyclerCalendar.setAdapter(new RecycleCalendar_GuideDate_Adapter(this,allInfos));
		recyclerCalendar.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 1, getResources().getColor(
				R.color.divide)));
	}
	/**
	 * Acts only on the first back press event (repeat count 0). It returns the same string extras
	 * as the back icon but not the two int extras, then consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.w("hurry", "onKeyDown0");
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Log.w("hurry", "onKeyDown1");
			String _start = "";
			String _end = "";
			if (startDate != 0){
				_start = MyTools.getYear()+"."+MyTools.getMonth()+ "." + startDate;
			}
			if (endDate != 0){
				_end = MyTools.getYear()+"."+MyTools.getMonth() + "." + endDate;
			}
			Intent intent = new Intent();
			intent.putExtra("start_date",_start);
			intent.putExtra("end_date",_end);
			setResult(540, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
    protected void onResume() {
		super.onResume();
		// Analytics sessions are reported only on API levels above 21, and onPause uses the same
		// check.
		if (Build.VERSION.SDK_INT>21){
			MobclickAgent.onResume(this);
		}
    }
    protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT>21){
			MobclickAgent.onPause(this);
		}
    }
}
