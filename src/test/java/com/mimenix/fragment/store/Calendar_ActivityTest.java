/*
 * Robolectric tests of the rest-day calendar, started with restTime as comma-separated seconds at
 * local midnight, plus restType and workState. Dates are built from today with next(), so the
 * checks hold in any month; grid position 1 is next month. restDays reads which cells of a month's
 * grid show the rest marker, and tapDay taps a cell by its day number. Leaving the page sets
 * result 0x60 with the three values, and also writes them to the local store table, which saved()
 * reads back.
 */
package com.mimenix.fragment.store;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.tools.MyConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rest-day calendar, opened as the shop home opens it (restTime, restType, workState; result 0x60). */
@RunWith(RobolectricTestRunner.class)
public class Calendar_ActivityTest {

    @Test
    public void picksRestDaysAndSendsThemBack() {
        // The 25th of next month, moved one year later. It must not appear in next month's grid,
        // so rest days are matched by full date, not by day of the month.
        Calendar yearLater = Calendar.getInstance(); // the 25th rests only a year later
        yearLater.setTimeInMillis(Long.parseLong(next(25)) * 1000);
        yearLater.add(Calendar.YEAR, 1);
        Calendar_Activity page = open(next(10) + "," + next(20) + "," + yearLater.getTimeInMillis() / 1000, 1, 1);
        assertEquals(Arrays.asList("10", "20"), restDays(page, 1));
        // Tapping the 15th adds it. The grid lists rest days in day order: 10, 15, 20.
        tapDay(page, 1, 15);
        assertEquals(Arrays.asList("10", "15", "20"), restDays(page, 1));

        page.findViewById(R.id.ivBack_Calendar).performClick();
        // The value sent back holds only next month's 10th, 15th and 20th, in that order. The
        // year-later day from the input is not in it.
        String restTime = next(10) + "," + next(15) + "," + next(20);
        // 0x60 is 96, the result code the shop home expects from this page.
        assertEquals(0x60, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(restTime + " 1 1", result.getStringExtra("restTime") + " " + result.getIntExtra("restType", -1)
                + " " + result.getIntExtra("workState", -1));
        assertEquals(restTime + " 1 1", saved());
    }

    @Test
    public void pausingTakesEveryDayOffAndLocksTheGrid() {
        Calendar_Activity page = open("", 1, 1);
        page.findViewById(R.id.tvCala_noRest_weakday).performClick(); // weekdays off, weekends open
        List<String> weekdays = restDays(page, 1);
        page.findViewById(R.id.tvCala_stop_order).performClick();
        // Idling lets the confirmation dialog appear before it is read.
        shadowOf(getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认变更接单状态？", ((TextView) ask.findViewById(R.id.tvDialog_del_content)).getText().toString());
        ask.findViewById(R.id.tvSure_del_service).performClick();
        shadowOf(getMainLooper()).idle();

        // After confirming, the button offers 开始接单, and every day of next month becomes a rest
        // day.
        assertEquals("开始接单", ((TextView) page.findViewById(R.id.tvCala_stop_order)).getText().toString());
        List<String> all = restDays(page, 1);
        assertEquals(daysOfNextMonth(), all.size());
        // While orders are paused, neither tapping a day nor choosing the all-year option changes
        // the grid.
        tapDay(page, 1, 15);
        assertEquals(all, restDays(page, 1));
        page.findViewById(R.id.tvCala_noRest_allYear).performClick();
        assertEquals(all, restDays(page, 1));
        assertEquals(true, weekdays.size() < all.size());
        // mItemDecorations is RecyclerView's private list of decorations. A single entry shows
        // that rebuilding the grid does not add another divider.
        List<?> dividers = ReflectionHelpers.getField(page.findViewById(R.id.recycler_calendarList), "mItemDecorations");
        assertEquals(1, dividers.size()); // one divider however often the grid is rebuilt

        page.onBackPressed();
        Intent result = shadowOf(page).getResultIntent();
        // Pausing orders sends back restType 2 and workState 0, and the store table ends with the
        // same two values.
        assertEquals("2 0", result.getIntExtra("restType", -1) + " " + result.getIntExtra("workState", -1));
        assertEquals(true, saved().endsWith(" 2 0"));
    }

    private static Calendar_Activity open(String restTime, int restType, int workState) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Calendar_Activity.class)
                .putExtra("restTime", restTime).putExtra("restType", restType).putExtra("workState", workState);
        return Robolectric.buildActivity(Calendar_Activity.class, intent).setup().get();
    }

    /** A day of next month, as rest days are kept: seconds at local midnight. */
    private static String next(int day) {
        // For example, on any day in January: moved to January 1, then to February 1, then to
        // February 10 at 00:00:00.000 local time. The millis divided by 1000 give the seconds
        // string.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return "" + c.getTimeInMillis() / 1000;
    }

    private static int daysOfNextMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        // The last day of next month, for example 28 or 29 when next month is February.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Package-private so that other tests can read a month's grid. Position 0 is taken to be the
     * current month.
     */
    static GridView month(Calendar_Activity page, int position) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_calendarList);
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the list lays out
        return (GridView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gridItem_calendarList);
    }

    /** The days a month's grid shows as rest days ("休息" under the day). */
    private static List<String> restDays(Calendar_Activity page, int position) {
        GridView grid = month(page, position);
        List<String> days = new ArrayList<>();
        // Cells are read from the grid's laid-out children, so a cell the grid has not laid out is
        // not seen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.findViewById(R.id.tvItem_calendar_state2).getVisibility() == View.VISIBLE) {
                days.add(((TextView) cell.findViewById(R.id.tvItem_calendar)).getText().toString());
            }
        }
        return days;
    }

    /** Taps a day of a month of the calendar (position 1: next month); GuideOrderDateTest uses it too. */
    static void tapDay(Calendar_Activity page, int position, int day) {
        GridView grid = month(page, position);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.tvItem_calendar)).getText().toString().equals("" + day)) {
                // The position is passed as the item id too. If no cell shows the day, the method
                // returns without tapping anything.
                grid.performItemClick(cell, i, i);
                return;
            }
        }
    }

    /** What the calendar saved in the local store table: restTime restType workState. */
    private static String saved() {
        // Every row of the table is queried, but only the first is read.
        Cursor c = MyApplication.getSqlite().query(MyConstant.table_store_info, new String[]{"restTime", "restType", "workState"},
                null, null, null, null, null);
        c.moveToFirst();
        String row = c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2);
        c.close();
        return row;
    }
}
