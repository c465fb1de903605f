/*
 * Reads and writes the local store tables named in MyConstant, using a SQLiteDatabase the caller
 * supplies; no method here opens or closes it. Store info is kept as a single row that is updated
 * column by column. Services, car-fee tags and routes are appended one row per call, and the tags
 * and routes are read back in insertion order by sorting on _id. No method here deletes rows, so
 * saving the same item twice stores it twice.
 */
package com.mimenix.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimenix.info.ProvideServiceInfo;
import com.mimenix.info.RouteInfo;
import com.mimenix.info.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地店铺数据库的读写（表由 MyApplication 建立）
 */
public class DBTools {

    /**
     * 修改店铺信息的一列；还没有店铺信息时新增一行
     *
     * @param type "int" 按整数保存，其他按字符串保存
     */
    public static void updateStoreInfo(SQLiteDatabase db, String column, String value, String type) {
        ContentValues values = new ContentValues();
        if ("int".equals(type)) {
            // Throws NumberFormatException when type is "int" and value is not a whole number.
            values.put(column, Integer.valueOf(value));
        } else {
            values.put(column, value);
        }
        // A null where clause updates every row. A result of 0 means the table is empty, so the
        // first call creates the row and later calls edit it.
        if (db.update(MyConstant.table_store_info, values, null, null) == 0) {
            db.insert(MyConstant.table_store_info, null, values);
        }
    }

    /**
     * 保存一条服务
     */
    public static void saveService(SQLiteDatabase db, ServiceInfo info) {
        ContentValues values = new ContentValues();
        values.put("state", info.getState());
        values.put("itemPic", info.getItemPic());
        values.put("itemFee", info.getItemFee());
        values.put("itemId", info.getItemId());
        values.put("itemSit", info.getItemSit());
        values.put("itemType", info.getItemType());
        values.put("sort", info.getSort());
        values.put("itemModel", info.getItemModel());
        values.put("itemSpace", info.getItemSpace());
        values.put("otherDesc", info.getOtherDesc());
        values.put("otherPlay", info.getOtherPlay());
        values.put("otherDay", info.getOtherDay());
        values.put("pickPlace", info.getPickPlace());
        db.insert(MyConstant.table_store_service, null, values);
    }

    /**
     * 保存一项车费包含项
     *
     * @param checked 0 已选，1 未选
     */
    public static void saveCarIncludeDB(SQLiteDatabase db, String tagId, String tagName, int tagType, int checked) {
        ContentValues values = new ContentValues();
        values.put("tagId", tagId);
        values.put("tagName", tagName);
        values.put("tagType", tagType);
        // Stored inverted from the usual boolean: 0 marks a checked tag, which queryCarincludeDB
        // turns back into true.
        values.put("checked", checked);
        db.insert(MyConstant.table_store_carincludefee, null, values);
    }

    /**
     * 车费包含项，按保存的顺序
     */
    public static List<ProvideServiceInfo.CarFeeListBean> queryCarincludeDB(SQLiteDatabase db) {
        List<ProvideServiceInfo.CarFeeListBean> list = new ArrayList<>();
        // Ordering by _id returns rows in the order they were inserted.
        Cursor cursor = db.query(MyConstant.table_store_carincludefee, null, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            ProvideServiceInfo.CarFeeListBean bean = new ProvideServiceInfo.CarFeeListBean();
            bean.setTagId(cursor.getString(cursor.getColumnIndex("tagId")));
            bean.setTagName(cursor.getString(cursor.getColumnIndex("tagName")));
            bean.setTagType(cursor.getInt(cursor.getColumnIndex("tagType")));
            // 0 reads as checked, matching saveCarIncludeDB.
            bean.setChecked(cursor.getInt(cursor.getColumnIndex("checked")) == 0);
            list.add(bean);
        }
        // The beans hold values copied out of the cursor, so closing it here loses nothing.
        cursor.close();
        return list;
    }

    /**
     * 保存一条线路（列表的顺序即保存的顺序）
     */
    public static void saveRouteListDB(SQLiteDatabase db, int routeId, String routeName) {
        ContentValues values = new ContentValues();
        values.put("routeId", routeId);
        values.put("routeName", routeName);
        db.insert(MyConstant.table_store_route_list, null, values);
    }

    /**
     * 本地保存的线路列表，按保存的顺序
     */
    public static List<RouteInfo> queryRouteListDB(SQLiteDatabase db) {
        List<RouteInfo> list = new ArrayList<>();
        // Same insertion-order read as the car-fee query.
        Cursor cursor = db.query(MyConstant.table_store_route_list, null, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            RouteInfo info = new RouteInfo();
            info.setRouteId(cursor.getInt(cursor.getColumnIndex("routeId")));
            info.setRouteName(cursor.getString(cursor.getColumnIndex("routeName")));
            list.add(info);
        }
        cursor.close();
        return list;
    }
}
