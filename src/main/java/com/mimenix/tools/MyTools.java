/*
 * Provides static helpers used across screens, grouped by concern. Login state lives in the
 * private SharedPreferences file MyConstant.shared_name: guideId and token are read from it on
 * every call, and guideId 0 means logged out. When nobody is logged in, the query-string and IM
 * login builders therefore produce 0 and empty values. The remaining helpers are stateless
 * wrappers over display metrics, toasts, dialogs, the keyboard, image-URL suffixes, Calendar,
 * BigDecimal, MD5, package info and network state.
 */
package com.mimenix.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 常用工具：登录信息、提示、尺寸、日期、金额、七牛图片尺寸、键盘、网络
 */
public class MyTools {

    // ---------------- 登录信息（登录时写入 shared_iqdod） ----------------

    private static SharedPreferences shared(Context context) {
        // The keys guideId and token read below must match what the login code writes to this
        // file.
        return context.getSharedPreferences(MyConstant.shared_name, Context.MODE_PRIVATE);
    }

    /**
     * 导游id，0 为未登录
     */
    public static long getGuideId(Context context) {
        return shared(context).getLong("guideId", 0);
    }

    public static String getToken(Context context) {
        // Empty string when no token is stored.
        return shared(context).getString("token", "");
    }

    public static boolean guideIsLogin(Context context) {
        return getGuideId(context) != 0;
    }

    /**
     * 接在已有参数后面："&guideId=..&token=.."
     */
    public static String guideIdAndToken(Context context) {
        // For URLs that already have a query string. For example, guideId 12 and token abc give
        // "&guideId=12&token=abc".
        return "&guideId=" + getGuideId(context) + "&token=" + getToken(context);
    }

    /**
     * 作为第一个参数："?guideId=..&token=.."
     */
    public static String guideIdAndToken2(Context context) {
        // For URLs with no query yet; the result starts with ? instead of &.
        return "?guideId=" + getGuideId(context) + "&token=" + getToken(context);
    }

    /**
     * 服务器按 guideId 与 token 识别导游，同 guideIdAndToken
     */
    public static String userIdAndToken(Context context) {
        // Returns exactly guideIdAndToken's string.
        return guideIdAndToken(context);
    }

    public static String userIdAndToken2(Context context) {
        return guideIdAndToken2(context);
    }

    /**
     * 云信登录信息：账号 "gs" + guideId，密码为 token（与注册时相同）
     */
    public static LoginInfo loginInfo(Context context) {
        // The account is guideId prefixed with gs, so 12 gives gs12. When logged out this gives
        // gs0 with an empty token.
        return new LoginInfo("gs" + getGuideId(context), getToken(context));
    }

    // ---------------- 界面 ----------------

    /**
     * 界面自带标题栏，去掉系统标题栏（在 setContentView 之前调用）
     */
    public static void setTheme(Activity activity) {
        // requestWindowFeature must run before setContentView; Android throws if content was
        // already added.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 全屏，用于启动页
     */
    public static void setTheme2(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int dip2px(float dpValue, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWith(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void doToastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void doToastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showSnackShort(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    public static void showSnackLong(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * 显示加载对话框，由调用者关闭
     */
    public static Dialog showAnim(Context context, LayoutInflater inflater) {
        // Not cancelled by an outside tap; the caller keeps the returned dialog and later passes
        // it to closeDialog.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(inflater.getContext()));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        // Does nothing for null or for a dialog that is no longer showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void setRecyclerLin(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    public static void hideKeyBord(Context context) {
        // Non-activity contexts are ignored, since the window token comes from the activity's
        // decor view.
        if (context instanceof Activity) {
            View view = ((Activity) context).getWindow().getDecorView();
            hideInput(context, view);
        }
    }

    public static void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 puts no restriction on hiding, so the keyboard is hidden however it was
            // opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 离开 H5 页面时清除缓存、历史和表单数据
     */
    public static void clearH5Data(WebView webView) {
        if (webView != null) {
            // true also deletes cached files on disk, not only those in memory.
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
        }
    }

    // ---------------- 七牛图片尺寸（接在图片地址后） ----------------

    public static String qiniu0_w_600() {
        // Each suffix begins with ?, so it is appended to an image URL that has no query string of
        // its own.
        return "?imageView2/0/w/600";
    }

    public static String qiniu0_w_700() {
        return "?imageView2/0/w/700";
    }

    public static String qiniu1_150() {
        return "?imageView2/1/w/150/h/150";
    }

    public static String qiniu1_300() {
        return "?imageView2/1/w/300/h/300";
    }

    public static String qiniu2_w_500() {
        return "?imageView2/2/w/500";
    }

    public static String qiniu3_w_500() {
        return "?imageView2/3/w/500";
    }

    public static String qiniuWH(int width, int height) {
        // For example, 200 and 100 give "?imageView2/1/w/200/h/100".
        return "?imageView2/1/w/" + width + "/h/" + height;
    }

    // ---------------- 日期 ----------------

    public static String initDate(String pattern, long time) {
        // Formats with the device's default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月份，1-12
     */
    public static int getMonth() {
        // Calendar months are 0-based, hence the + 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentMonthDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 该月1号是星期几：0 星期日 ... 6 星期六（即日历前面的空格数）
     */
    public static int getWeekDayFromDate(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields so that only the date set below counts.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting 1 gives 0..6, so a
        // month starting on a Wednesday gives 3.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * 该月天数，month 为 1-12
     */
    public static int getMonthDays(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // month - 1 converts to Calendar's 0-based month. getActualMaximum then gives 28 to 31,
        // for example 29 for February of a leap year.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // ---------------- 金额 ----------------

    public static double add(double v1, double v2) {
        // Going through Double.toString keeps the short decimal form, so 0.1 + 0.2 becomes exactly
        // 0.3 instead of 0.30000000000000004.
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double sub(double v1, double v2) {
        // Same decimal route as add; for example, 1.0 - 0.9 gives 0.1, not 0.09999999999999998.
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    // ---------------- 其他 ----------------

    public static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes the byte non-negative, so each byte gives exactly two
                // lowercase hex digits and the result is 32 characters long.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must support MD5 and UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty string if the package lookup fails.
            return "";
        }
    }

    /**
     * 当前网络："wifi"、"gprs"（移动网络），没有网络时为 ""
     */
    public static String getNetype(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected yet, gives an empty string.
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Network types other than wifi and mobile also give an empty string.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "gprs" : "";
    }

    /**
     * 移动网络下本机的 IPv4 地址
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Returns the first non-loopback IPv4 address in interface order, whatever the network
            // type. IPv6 addresses are skipped, and an empty string comes back if none is found or
            // if listing the interfaces fails.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * WIFI 下本机的 IPv4 地址
     */
    public static String getWifiAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // The int holds the first number of the address in its lowest byte, so the bytes are read
        // from bits 0-7 upward. Masking each with 0xff also removes the sign bits that the
        // arithmetic shift carries in.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
