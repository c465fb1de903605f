package com.mimenix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mimenix.tools.MyConstant;

import java.util.LinkedList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * 应用入口：保存打开的界面、共用的网络客户端和本地店铺数据库
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private final List<Activity> activityList = new LinkedList<>();

    private OkHttpClient client;

    private DBHelper dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        client = new OkHttpClient();
    }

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
        if (instance.dbHelper == null) {
            instance.dbHelper = new DBHelper(instance);
        }
        return instance.dbHelper.getWritableDatabase();
    }

    public void addActivity(Activity activity) {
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
        for (Activity activity : new LinkedList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, MyConstant.db_name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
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
