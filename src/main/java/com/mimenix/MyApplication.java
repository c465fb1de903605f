package com.mimenix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.uikit.CustomAttachParser;
import com.mimenix.uikit.DemoCache;
import com.mimenix.uikit.SessionHelper;
import com.netease.nim.uikit.ImageLoaderKit;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.OkHttpClient;

/**
 * 应用入口：保存打开的界面、共用的网络客户端和本地店铺数据库；已登录时登录云信，并统计收到的未读消息
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate. The static observer and getSqlite read it, so they must not run before the
     * Application is created.
     */
    private static MyApplication instance;

    private final List<Activity> activityList = new LinkedList<>();

    private OkHttpClient client;

    private DBHelper dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        client = new OkHttpClient();
        // Registered whether or not anyone is logged in, and never unregistered. Unread counting
        // runs for the life of the process.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveObserver, true);
        // Without a saved login, the IM client is not logged in here and the UI kit stays
        // uninitialized.
        if (MyTools.guideIsLogin(this)) {
            loginIM();
        }
    }

    /**
     * 用保存的登录信息（MyTools.loginInfo）登录云信，成功后初始化云信 UI 组件；启动时和登录后调用
     */
    public void loginIM() {
        // Final so onSuccess can read the account that was sent, not the one returned.
        final LoginInfo info = MyTools.loginInfo(this);
        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                // DemoCache gets the context and account before NimUIKit.init, so they are in
                // place when the kit starts.
                DemoCache.setContext(MyApplication.this);
                DemoCache.setAccount(info.getAccount());
                NimUIKit.init(MyApplication.this, infoProvider, contactProvider);
                SessionHelper.init();
                // All UI-kit setup happens only after a successful login. A failed login leaves it
                // uninitialized for this process.
                NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
            }

            @Override
            public void onFailed(int code) {
                // Failures are only logged. No retry is made here.
                Log.w("hurry", "云信登录：onFailed " + code);
            }

            @Override
            public void onException(Throwable throwable) {
                Log.w("hurry", "云信登录：onException");
            }
        });
    }

    /**
     * 收到云信消息：累加未读数（消息界面清零），设置桌面角标，通知主界面显示消息数
     */
    private static final Observer<List<IMMessage>> receiveObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // Read, add, write. For example, 3 stored unread plus a batch of 2 gives 5, which is
            // saved and shown on the launcher badge.
            SharedPreferences shared = instance.getSharedPreferences(MyConstant.shared_name, MODE_PRIVATE);
            int num = shared.getInt(MyConstant.UNREAD_MSGNUM, 0) + messages.size();
            shared.edit().putInt(MyConstant.UNREAD_MSGNUM, num).apply();
            ShortcutBadger.applyCount(instance, num);
            // The broadcast carries no count. Receivers read UNREAD_MSGNUM from the shared
            // preferences.
            instance.sendBroadcast(new Intent(MyConstant.SEND_RECEIVEMSG_ACTION));
        }
    };

    private final UserInfoProvider infoProvider = new UserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String account) {
            UserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
            // On a cache miss, a remote fetch is started with no callback and null is returned
            // now. Callers fall back to the default avatar.
            if (user == null) {
                NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
            }
            return user;
        }

        @Override
        public int getDefaultIconResId() {
            return R.drawable.avatar_def;
        }

        @Override
        public Bitmap getTeamIcon(String teamId) {
            // Teams never get a custom icon here.
            return null;
        }

        @Override
        public Bitmap getAvatarForMessageNotifier(String account) {
            UserInfo user = getUserInfo(account);
            // Null when the user is not cached yet.
            return user != null ? ImageLoaderKit.getNotificationBitmapFromCache(user) : null;
        }

        @Override
        public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
            return NimUserInfoCache.getInstance().getAlias(account);
        }
    };

    private final ContactProvider contactProvider = new ContactProvider() {
        @Override
        public List<UserInfoProvider.UserInfo> getUserInfoOfMyFriends() {
            // Returns a new list, so callers can change it without touching the cache.
            return new ArrayList<UserInfoProvider.UserInfo>(NimUserInfoCache.getInstance().getAllUsersOfMyFriend());
        }

        @Override
        public int getMyFriendsCount() {
            return FriendDataCache.getInstance().getMyFriendCounts();
        }

        @Override
        public String getUserDisplayName(String account) {
            return NimUserInfoCache.getInstance().getUserDisplayName(account);
        }
    };

    public static MyApplication getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * 店铺、服务、线路的本地数据库（静态和实例两种调用方式都有）
     */
    public static synchronized SQLiteDatabase getSqlite() {
        // Lazy and synchronized: concurrent first callers share one helper. Requires instance, so
        // it must not be called before Application.onCreate.
        if (instance.dbHelper == null) {
            instance.dbHelper = new DBHelper(instance);
        }
        // The first open of a new file runs DBHelper.onCreate, which creates all the tables.
        return instance.dbHelper.getWritableDatabase();
    }

    public void addActivity(Activity activity) {
        // Adding the same screen twice keeps a single entry.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void finishActivity(Activity activity) {
        activityList.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 关闭所有界面并退出应用
     */
    public void AppExit() {
        // Loops over a copy, so the list can change while screens are being finished.
        for (Activity activity : new LinkedList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
        // The process is killed right after finish() is requested, so the screens' onDestroy may
        // never run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            // Schema version 1. onCreate runs only when the database file does not exist yet, so
            // column changes below do not reach existing installs.
            super(context, MyConstant.db_name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Frag_ShopHome reads only the first row of this table for the order calendar.
            db.execSQL("create table " + MyConstant.table_store_info + " (_id integer primary key autoincrement,"
                    + " restTime text, restType integer, workState integer, profile text, tag text, photo text, video text)");
            db.execSQL("create table " + MyConstant.table_store_service + " (_id integer primary key autoincrement,"
                    + " state text, itemPic text, itemFee real, itemId integer, itemSit integer, itemType integer,"
                    + " sort integer, itemModel text, itemSpace text, otherDesc text, otherPlay text, otherDay integer,"
                    + " pickPlace text)");
            db.execSQL("create table " + MyConstant.table_store_tag + " (_id integer primary key autoincrement,"
                    + " tagId text, tagName text)");
            db.execSQL("create table " + MyConstant.table_store_carincludefee + " (_id integer primary key autoincrement,"
                    + " tagId text, tagName text, tagType integer, checked integer)");
            db.execSQL("create table " + MyConstant.table_store_route_list + " (_id integer primary key autoincrement,"
                    + " routeId integer, routeName text)");
            db.execSQL("create table " + MyConstant.table_store_route + " (_id integer primary key autoincrement,"
                    + " routeId integer, routeName text)");
            db.execSQL("create table " + MyConstant.table_store_route_branch + " (_id integer primary key autoincrement,"
                    + " routeId integer, branchId integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
