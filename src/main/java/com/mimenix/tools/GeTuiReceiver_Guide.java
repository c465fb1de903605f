/*
 * Receives push SDK broadcasts and turns pass-through messages into system notifications.
 * onReceive switches on the integer "action" extra. For action 10001 it sends a feedback receipt
 * through PushManager, parses the payload as JSON and calls one of the two simpleNotify overloads;
 * the other cases only read extras and log. Ad payloads, those carrying "adLinks", store the link
 * in the static linkUrl and open H5Notify_Activity when tapped, while review payloads open
 * Applaying_Activity. Both overloads read the "setting_ring" preference and post under
 * notification id 11, so each new notification replaces the one before.
 */
package com.mimenix.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.mimenix.R;
import com.mimenix.fragment.mine.Applaying_Activity;
import com.mimenix.webview.H5Notify_Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiReceiver_Guide extends BroadcastReceiver {
    /**
     * Shared by every receiver instance for the life of the process; each payload is appended
     * followed by a newline, whether or not it parsed as JSON.
     */
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Set from the "adLinks" field just before the ad notification is posted. It is held here
     * rather than put on the notification's intent, so a later ad payload overwrites it.
     */
    public static String linkUrl = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                // taskid and messageid are passed back unchanged in the feedback receipt. The
                // receipt is sent before the payload is examined, so it goes out even when the
                // payload is null or not valid JSON.
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                Log.w("GetuiSdkDemo", "第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    try {
                        JSONObject _gtJson = new JSONObject(data);
                        // An "adLinks" key selects the ad branch, and "pushTitle" and "content"
                        // must also be present. If either is missing, getString throws and the
                        // catch below skips the notification, but linkUrl has already been
                        // updated.
                        if (_gtJson.has("adLinks")) {
                            linkUrl = _gtJson.getString("adLinks");
                            simpleNotify(context, _gtJson.getString("pushTitle"), _gtJson.getString("content"));
                        } else {
                            // Without "adLinks" the payload must carry an integer "reviewState": 0
                            // posts the rejection text, 1 posts the approval text, and any other
                            // value posts nothing.
                            int reviewState = _gtJson.getInt("reviewState");
                            if (reviewState == 0) {
                                simpleNotify(context, "您的导游申请未审核通过,请登录APP修改后重新提交，客服24小时为您服务400-000-0000");
                            } else if (reviewState == 1) {
                                simpleNotify(context, "您的导游申请已审核通过,快去编辑并发布店铺吧！");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // These lines run after the try, so a payload that failed to parse is still
                    // logged and appended to payloadData.
                    Log.w("GetuiSdkDemo", "receiver payload : " + data);
                    payloadData.append(data);
                    payloadData.append("\n");
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                bundle.getString("clientid");
                break;
            case 10007:
                boolean online = bundle.getBoolean("onlineState");
                Log.w("GetuiSdkDemo", "online = " + online);
                break;
            case 10009:
                String sn = bundle.getString("sn");
                String code = bundle.getString("code");
                String text = "设置标签失败, 未知异常";
                // code must hold a decimal integer, otherwise Integer.valueOf throws
                // NumberFormatException out of onReceive. Codes not listed keep the default
                // unknown-error text, so 20005 and unlisted codes produce the same message.
                switch (Integer.valueOf(code)) {
                    case 0:
                        text = "设置标签成功";
                        break;

                    case 20001:
                        text = "设置标签失败, tag数量过大, 最大不能超过200个";
                        break;

                    case 20002:
                        text = "设置标签失败, 频率过快, 两次间隔应大于1s";
                        break;

                    case 20003:
                        text = "设置标签失败, 标签重复";
                        break;

                    case 20004:
                        text = "设置标签失败, 服务未初始化成功";
                        break;

                    case 20005:
                        text = "设置标签失败, 未知异常";
                        break;

                    case 20006:
                        text = "设置标签失败, tag 为空";
                        break;

                    case 20008:
                        text = "还未登陆成功";
                        break;

                    case 20009:
                        text = "该应用已经在黑名单中,请联系售后支持!";
                        break;

                    case 20010:
                        text = "已存 tag 超过限制";
                        break;

                    default:
                        break;
                }
                Log.w("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code);
                Log.w("GetuiSdkDemo", "settag result sn = " + text);
                break;
            default:
                break;
        }
    }

    private void simpleNotify(Context context, String pushTitle, String content) {
        SharedPreferences _shared = context.getSharedPreferences(MyConstant.shared_name, Context.MODE_PRIVATE);
        //获取系统服务管理器对象
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //创建一个绑定所传activity的intent对象
        Intent intent = new Intent(context, H5Notify_Activity.class);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
        // its extras. This intent carries none, so a tap just starts H5Notify_Activity.
        PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //创建Notification对象

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(pushTitle);
        builder.setContentTitle(pushTitle);
        builder.setContentText(content);
        builder.setNumber(1);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        //设置notification的内容被点击的时候触发的intent
        builder.setContentIntent(pIntent);

        //按设置决定是否使用系统默认声音
        if (_shared.getBoolean("setting_ring", true)) {
            // The preference defaults to true, so sound plays unless "setting_ring" has been
            // stored as false; otherwise no defaults are set at all.
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        // Posted with id 11, the same id the review overload uses, so an ad notification and a
        // review notification replace each other rather than stacking.
        Notification notification = builder.build();
        //发送一个通知
        manager.notify(11, notification);
    }

    private void simpleNotify(Context context, String reason) {
        SharedPreferences _shared = context.getSharedPreferences(MyConstant.shared_name, Context.MODE_PRIVATE);
        //获取系统服务管理器对象
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //创建一个绑定所传activity的intent对象
        Intent intent = new Intent(context, Applaying_Activity.class);
        // Uses the same request code 1 as the ad overload, but the target component differs, so
        // the two PendingIntents do not match. Flags 0 leaves any existing one unchanged.
        PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent, 0);
        //创建Notification对象

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker("去兜兜通知");
        builder.setContentTitle("当地人认证审核");
        builder.setContentText(reason);
        builder.setNumber(1);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        //设置notification的内容被点击的时候触发的intent
        builder.setContentIntent(pIntent);

        //按设置决定是否使用系统默认声音
        if (_shared.getBoolean("setting_ring", true)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        Notification notification = builder.build();
        //发送一个通知
        manager.notify(11, notification);
    }
}
