/*
 * Holds app-wide constants: integer codes for network and activity results, preference, database
 * and table names, broadcast action strings, customer-service identifiers and runtime permission
 * lists. The shared_name preference file is the one the push receiver reads its "setting_ring"
 * switch from. Several members are plain mutable statics rather than final, so any class can
 * change them at run time.
 */
package com.mimenix.tools;

import android.Manifest;

public class MyConstant {
    /**
     * Network outcome codes compared by value; the numbers carry no meaning of their own but must
     * stay distinct from any other code checked by the same handler.
     */
    public static final int NET_NULL = 98;
    public static final int NET_OK = 49;
    public static final int NET_OK2 = 520;
    public static final int NET_OK3 = 540;
    public static final int NET_FALSE = 147;
    public static final int NET_FALSE2 = 530;
    public static final int NET_FALSE3 = 550;
    public static final int CODE_OK = 196;
    public static final int TOKEN_OK = 138;
    public static final int TOKEN_FALSE = 161;
    public static final int UPLOAD_PIC_OK = 299;


    public static final int RESULT_SERVERCITY = 38;
    public static final int RESULT_CALANDER = 96;
    public static final int RESULT_WAY_ADD = 84;//线路编辑，新增站点
    public static final int RESULT_WAY_LOOK = 108;//线路编辑，选择习惯站点
    public static final int RESULT_WAY_DEL = 120;//线路编辑，删除站点
    public static final int RESULT_LIVECITY = 408;//返回最新申请页面，改变居住城市
    /**
     * Equals NET_OK3 (540), so a handler that checks both codes cannot tell them apart by value
     * alone.
     */
    public static final int RESULT_GUIDE_LIST = 540;//快捷导航列表改变


    /**
     * Name of the private SharedPreferences file. Renaming it points readers at a new, empty file,
     * so stored settings such as "setting_ring" would fall back to their defaults.
     */
    public static final String shared_name = "shared_iqdod";
    public static final String shared_start_count = "guide_start_count";
    /**
     * Database and table names; code that looks data up by these names no longer reaches data
     * stored under an old name once one is changed.
     */
    public static final String db_name = "iqdod_store";
    public static final String table_store_info = "iqdod_store_info";
    public static final String table_store_route = "table_store_route";
    public static final String table_store_route_list = "table_store_route_list";
    public static final String table_store_route_branch = "table_store_route_branch";
    public static final String table_store_tag = "iqdod_store_tag";
    public static final String table_store_service = "iqdod_store_service";
    public static final String table_store_carincludefee = "table_store_carincludefee";

    public static final String DISK_CACH_SHOPINFO = "shop_info";


    public static final String TAG_SET = "tag_set_4";

    public static final String kefu_phone_in = "4000000000";
    public static final String kefu_phone_out = "+86 00000000000";
    public static final String UPDATE_VERSION_NAME = "1.0.0";
    public static final int UPDATE_VERSION_CODE = 1;

    /**
     * Public and not final, so any class can change it; it starts true.
     */
    public static boolean REMOVE_DISKCACH_SHOPINFO = true;


    /**
     * This field and the action strings below are not final, so a reassignment changes the value
     * for every later reader.
     */
    public static String UNREAD_MSGNUM = "unRead_msgNum";

    public static String SEND_RECEIVEMSG_ACTION = "send_receivemsg_action_guide";
    public static String SEND_HIDEMSG_ACTION = "send_hidemsg_action";
    /**
     * Holds the same string as SEND_HIDEMSG_ACTION, so a receiver registered for either action
     * also gets broadcasts sent with the other.
     */
    public static String SEND_CHECK_PERMISSION_ACTION = "send_hidemsg_action";

    public static String kefu_1 = "kf10000";
    public static String kefu_2 = "kf10001";

    /**
     * permissions is a subset of permissions2, which adds audio recording and fine and coarse
     * location. Both arrays are mutable, so writing an element changes it for every caller.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };
    public static String[] permissions2 = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Accessors for lastStoreInfo; the field is also public, so it can be read or written directly
     * without them.
     */
    public static boolean isLastStoreInfo() {
        return lastStoreInfo;
    }

    public static void setLastStoreInfo(boolean lastStoreInfo) {
        MyConstant.lastStoreInfo = lastStoreInfo;
    }

    /**
     * Declared after its accessors, which is legal because static fields can be referenced from
     * methods regardless of order; it starts false.
     */
    public static boolean lastStoreInfo = false;


    /**
     * String identifiers matched by equality, so each value must stay unique among those used with
     * the same mechanism.
     */
    public static final String HIND_REVIEWD_STORE = "hind_reviewd_store";
    public static final String SELECT_PIC_MYSTORY = "select_pic_mystory";
    public static final String RECEIVE_NEW_MSG = "receive_new_msg";
    public static final String PROVIDE_SERVICE = "provide_service_2";
    public static final String EDIT_SERVICE = "provide_edit_service";
    public static final String DEL_SERVICE = "provide_del_service";
    public static final String WAY_MANAGER = "way_manager_3";
    public static final String WAYMANAGER_EDIT_WAY = "waymanager_edit_way";
    public static final String WAVE_PROGRESS_STOREINFO = "wave_progress_storeinfo";
    public static final String STORE_INFO = "store_info_1";
    public static final String UPLOAD_FILES_STOREINFO = "upload_files_storeinfo";
    public static final String WAVE_PROGRESS_STOREINFO_VISIBLE = "wave_progress_storeinfo_visible";
    public static final String WAVE_PROGRESS_STOREINFO_GONE = "wave_progress_storeinfo_gone";

    public static final String RECEIVER_CHANGE_PRICE = "guide_change_price";

    public static final String ADD_SCENIC = "add_scenic";
    public static final String DEL_SCENIC = "del_scenic";
    public static final String ADD_ONEDAY = "add_oneday";
    public static final String DEL_ONEDAY = "del_oneday";
    public static final String SETTING_ORDER_DATE = "setting_order_date";


    public static final String ACTION_FINISH_BINDACCOUNT = "action_finish_bindaccount";
    public static final String ACTION_TAB_CHANGED_SERVICE = "action_tab_changed_service";

    public static final String ACTION_GUIDEAPPLY_RESULT_NOTIFY = "apply_guide_result_notify_action";
    public static final String ACTION_GUIDEAPPLY_JOB = "apply_guide_job_action";
    public static final String ACTION_GUIDEAPPLY_HOMETOWN = "apply_guide_hometown_action";
    public static final String ACTION_GUIDEAPPLY_LIVECITY = "apply_guide_livecity_action";
    public static final String ACTION_GUIDEAPPLY_LANGUAGE = "apply_guide_language_action";


    public static final String SELECT_VIDEO_OK = "select_video_ok";
    public static final String SELECT_VIDEO_PATH = "select_video_path";

}
