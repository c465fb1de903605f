package com.mimenix.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.RecyclerRecentMsg_Adapter;
import com.mimenix.fragment.shopinfo.Notifycation_Activity;
import com.mimenix.info.MsgList_Info;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyDialogManager;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UpdateManager;
import com.mimenix.tools.UrlTools;
import com.mimenix.uikit.SessionHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Msg extends Fragment implements
        MyDialogManager.OnDialogClickSureListener{

    private View mView;
    private MyDialogManager dialogManager;
    private RecyclerRecentMsg_Adapter adapter = null;
    private SharedPreferences shared = null;
    private RecyclerView recyclerMsg;
    private List<MsgList_Info> msgInfos;//显示的 item 数据
    private List<String> accounts;//头像/昵称验证
    private String greeting = "";//已配置好的问候语
    private ProgressBar progressBar;
    private LinearLayout linLoad;
    private int unreadNum = 0;
    private boolean updateMsg = false;//如果正在获取数据，true，不能重复加载
    private final MyHandler handler = new MyHandler(this);//静态内部类，防止内存泄露
    private ImageView ivNotifycation;//通知
    private View dotRedNotify;//是否有未读通知
    private int unreadNotifyNum = 0;//未读通知的条数

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.frag_msg, null);

        shared = getActivity().getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE );

        //首次进入先显示须知对话框，确认后再检查版本更新；之后每次进入直接检查版本更新
        SharedPreferences startCountShared = getActivity().getSharedPreferences("guide_start_count", Context.MODE_PRIVATE);
        // A count of 0 means this screen has never been opened. The notice dialog is shown then,
        // and the update check waits until it is confirmed.
        int startCount = startCountShared.getInt("msg_shouldKnow", 0);
        if(startCount == 0){
            dialogManager = new MyDialogManager();
            dialogManager.setOnDialogClickSureListener(this);
            // The dialog cannot be dismissed without pressing confirm, because update() runs only
            // from onDialogClickSure.
            dialogManager.setCancelable(false);
            dialogManager.show(getFragmentManager(), "msg_shouldKnow" );

        }else{
            update();
        }
        // The counter is increased on every open, so the notice shows only on the first one.
        startCount++;
        startCountShared.edit().putInt("msg_shouldKnow", startCount).apply();

        //如果已保存问候语，直接使用
        greeting = shared.getString("guide_greeting", "");
        // The greeting is fetched only while none is stored. The callback saves it, so later opens
        // read it from preferences.
        if(greeting.length() == 0)
            getGreeting();//问候语为空，则从网络获取
        initView();

        // 消息接收观察者
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        // Registering here must be matched by the unregister in onDestroyView, or the observer
        // would outlive the view.
        service.observeReceiveMessage(incomingMessageObserver, true);

        return mView;
    }

    @Override
    public void onDialogClickSure() {
        dialogManager.dismiss();
        update();
    }

    private void getUnreadNoticeCount(){

        String url = UrlTools.have_noreadnotify
                + "?cityCode="
                + shared.getString("cityCode", "")
                + MyTools.guideIdAndToken(getActivity());
        Log.w("hurry", "获取是否有未读通知 url = " + url);
        Request request = new Request.Builder().url(url).build();
        MyApplication application = (MyApplication) getActivity().getApplication();
        OkHttpClient okHttpClient = application.getClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "获取是否有未读通知 onFailure ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "获取是否有未读通知 result = " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only code 200 updates the count. Other codes and parse errors leave the red
                    // dot as it was.
                    if(object.getInt("code") == 200){
                        unreadNotifyNum = object.getInt("result");
                        // Code 17 updates the red dot on the main thread. This callback runs on an
                        // OkHttp worker thread, where views must not be touched.
                        handler.sendEmptyMessage(17);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView(){

        //通知界面跳转
        ivNotifycation = (ImageView) mView.findViewById(R.id.iv_msg_notification);
        dotRedNotify = mView.findViewById(R.id.dotRed_msg_notification);
        ivNotifycation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Notifycation_Activity.class));
            }
        });

        progressBar = (ProgressBar) mView.findViewById(R.id.progress_msg);
        linLoad = (LinearLayout) mView.findViewById(R.id.linLoad_msglist);
        recyclerMsg = (RecyclerView) mView.findViewById(R.id.recycler_recentMsg);
        MyTools.setRecyclerLin(getActivity(), recyclerMsg);
    }

    /** 判断是否有编辑状态的 "item" */
    private boolean haveDel() {
        for (int i = 0; i < RecyclerRecentMsg_Adapter.datas.size(); i++) {
            MsgList_Info item = RecyclerRecentMsg_Adapter.datas.get(i);
            if(item.isShowDel())
                return true;
        }

        return false;
    }

    //设置列表，点击跳转对应聊天界面
    private void setView(){

        // The list is bound only while a load started by getMsgList is still marked as running.
        if(updateMsg ){

            adapter = new RecyclerRecentMsg_Adapter(getActivity(), msgInfos);
            adapter.setOnItemClick(new RecyclerRecentMsg_Adapter.OnItemClick() {

                @Override
                public void onItemClick(MsgList_Info info, int pos) {

                    /**
                     * 如果某一item 编辑状态为显示，则点击跳转取消编辑，刷新view
                     */
                    if(haveDel()){
                        for (int i = 0; i < RecyclerRecentMsg_Adapter.datas.size(); i++) {

                            MsgList_Info smallInfo = RecyclerRecentMsg_Adapter.datas.get(i);
                            smallInfo.setShowDel(false);
                            RecyclerRecentMsg_Adapter.datas.set(i, smallInfo);
                        }

                        adapter.notifyDataSetChanged();

                        return;
                    }
                    SessionHelper.startP2PSession(getActivity(), info.getAccount());

                    // The chat is opened first. A login is then attempted in the background if the
                    // IM client is not logged in.
                    if( NIMClient.getStatus() != StatusCode.LOGINED){
                        doLogin();
                    }
                }
            });
            recyclerMsg.setAdapter(adapter);

            //头像、昵称需独立获取，故先获取本地会话，再与用户信息匹配
            final List<NimUserInfo> users =
                    NIMClient.getService(UserService.class).getUserInfoList(accounts);

            /**
             * 需求：
             * 1：网络加载，
             * 2：不能 每次进入好友列表都执行该操作，
             * 3：加载完成一次，保存时间，若距上次加载事件不超过1个小时，则仅取本地用户信息，否则再次网络获取
             */

            if(getActivity() == null){
                return;
            }

            final SharedPreferences shared = getActivity().getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);
            long lastFleshMsg = shared.getLong("lastFleshMsg", 0l);
            final long now = System.currentTimeMillis();

            // Cached user info is used only when every account resolved locally and a fetch time
            // has been saved. That time must also be no more than 3600000 ms (one hour) old; for
            // example, a fetch 59 minutes ago skips the network. Otherwise the user info is
            // fetched again.
            if(users.size() == accounts.size()
                    && lastFleshMsg != 0
                    && (lastFleshMsg <= 0 || (now - lastFleshMsg) <= 3600000L ) ) {

                //使用本地用户信息
                Log.w("hurry", "遍历本地会话列表信息");
                //根据account获取用户信息
                for (int i = 0; i < users.size(); i++) {

                    NimUserInfo user = users.get(i);
                    Log.w("hurry", "用户账号2：" + user.getAccount() + " 用户昵称2：" + user.getName() + " 用户头像2：" + user.getAvatar());

                    int index = indexOfAccount(user.getAccount());
                    MsgList_Info listInfo = msgInfos.get(index);
                    listInfo.setIcon(user.getAvatar() );

                    listInfo.setName(user.getName());
                    msgInfos.set(index, listInfo);
                    adapter.notifyDataSetChanged();
                }
                updateMsg = false;
                progressBar.setVisibility(View.GONE);

            }else{

                //联网获取用户信息
                Log.w("hurry", "联网刷新最近会话列表:"
                        + "  users.size()=" + users.size()
                        + "  accounts.size()=" + accounts.size()
                        + "  lastFleshMsg=" + lastFleshMsg
                        + "  now=" + now);

                NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<NimUserInfo> users) {

                        //更新成功，记录时间
                        shared.edit().putLong("lastFleshMsg", now).apply();

                        //根据account获取用户信息
                        for (int i = 0; i < users.size(); i++) {

                            NimUserInfo user = users.get(i);
                            Log.w("hurry", "用户账号：" + user.getAccount() + " 用户昵称：" + user.getName() + " 用户头像：" + user.getAvatar());

                            int index = indexOfAccount(user.getAccount());
                            // Writes here are guarded because the reply arrives asynchronously and
                            // may not line up with the current msgInfos.
                            try {

                                MsgList_Info listInfo = msgInfos.get(index);
                                listInfo.setIcon(user.getAvatar() );

                                listInfo.setName(user.getName());
                                msgInfos.set(index, listInfo);
                                adapter.notifyDataSetChanged();

                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }

                        updateMsg = false;
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed(int i) {
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                        Log.w("hurry", "获取云端会话数据失败");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                        Log.w("hurry", "获取云端会话数据出错");
                    }
                });
            }

        }
    }

    /**
     * 根据最新会话账号，找到其在List中的位置，以便设置头像和昵称
     * @param account 根据最新会话账号，找到其在List中的位置
     * @return 该会话在 list 中的位置，未找到时为 0
     */
    private int indexOfAccount(String account){
        for(int i=0; i<msgInfos.size(); i++){
            MsgList_Info info = msgInfos.get(i);
            if(info.getAccount().equals(account))
                return i;
        }
        // An account that is not found maps to index 0. A user reply missing from msgInfos
        // therefore overwrites the avatar and name of the first row instead of failing.
        return 0;
    }

    /** 手动登陆 */
    public void doLogin( ){
        RequestCallback<LoginInfo> callback = new RequestCallback< LoginInfo >(){

            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Log.w("hurry", "消息界面手动登陆：onSuccess");
            }
            @Override
            public void onFailed(int i) {
                Log.w("hurry", "消息界面手动登陆：onFailed");
            }
            @Override
            public void onException(Throwable throwable) {
                Log.w("hurry", "消息界面手动登陆：onException");
            }
        };
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(getActivity())).setCallback(callback);
    }

    //获取问候语
    private void getGreeting(){

        Request request = new Request.Builder()
                .url(UrlTools.guide_get_greeting
                        + MyTools.guideIdAndToken2(getActivity()))
                .build();

        MyApplication application = (MyApplication) getActivity().getApplication();
        OkHttpClient okHttpClient = application.getClient();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "提交问候语 onResponse：" + result);

                try {

                    JSONObject object = new JSONObject(result);
                    // The greeting is stored only when code 200 is returned. A failure leaves it
                    // empty, so the fetch is tried again on the next view creation.
                    if(object.getInt("code") == 200){

                        JSONObject objResult = object.getJSONObject("result");
                        greeting = objResult.getString("content");
                        shared.edit().putString("guide_greeting", greeting).apply();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取最近会话列表
    private void getMsgList(){

        // updateMsg works as a single-flight guard. It is cleared only on the empty, failed and
        // finished-binding paths, so a reload started while one is running is dropped.
        if(!updateMsg ){
            updateMsg = true;
        }else{
            return;
        }

        // New list instances are created here, so an adapter built earlier keeps the old lists.
        msgInfos = new ArrayList<>();
        accounts = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> recentContacts) {
                Log.w("hurry", "最近会话列表 获取成功：" + recentContacts.size());

                if(recentContacts.size() > 0){

                    // The unread total is reset only when contacts are returned. With an empty
                    // result it keeps its previous value.
                    unreadNum = 0;//未读信息清零

                    for (int i = 0; i < recentContacts.size(); i++) {

                        RecentContact recentContact = recentContacts.get(i);

                        //官方客服1放在第一条
                        if(recentContact.getContactId().equals(MyConstant.kefu_1)){
                            msgInfos.add(0, new MsgList_Info("",
                                    recentContact.getFromNick(),
                                    recentContact.getContent(),
                                    recentContact.getTime(),
                                    recentContact.getUnreadCount(),
                                    false,
                                    recentContact.getContactId(),
                                    3,
                                    recentContact.getMsgType().name(),
                                    recentContact.getMsgStatus().name(),
                                    recentContact
                            ));
                            accounts.add(recentContact.getContactId());

                        }else if(recentContact.getContactId().equals(MyConstant.kefu_2)){
                            String text = recentContact.getContent();

                            //官方客服2放在第二条
                            msgInfos.add(!msgInfos.isEmpty() && msgInfos.get(0).getAccount().equals(MyConstant.kefu_1) ? 1 : 0 , new MsgList_Info("",
                                    recentContact.getFromNick(),
                                    text,
                                    recentContact.getTime(),
                                    recentContact.getUnreadCount(),
                                    false,
                                    recentContact.getContactId(),
                                    3,
                                    recentContact.getMsgType().name(),
                                    recentContact.getMsgStatus().name(),
                                    recentContact
                            ));
                            // This mirrors the insert position used for msgInfos. The name lookup
                            // in setView matches by account rather than by position, so the two
                            // lists only need the same members.
                            accounts.add(!accounts.isEmpty() && accounts.get(0).equals(MyConstant.kefu_1) ? 1 : 0 ,recentContact.getContactId());

                        }else{
                            msgInfos.add(new MsgList_Info("",
                                    recentContact.getFromNick(),
                                    recentContact.getContent(),
                                    recentContact.getTime(),
                                    recentContact.getUnreadCount(),
                                    false,
                                    recentContact.getContactId(),
                                    3,
                                    recentContact.getMsgType().name(),
                                    recentContact.getMsgStatus().name(),
                                    recentContact
                            ));
                            accounts.add(recentContact.getContactId());
                        }

                        // The unread count of every contact is summed, service accounts included.
                        // In getPageInfoOKorFalse, a total of 0 sends the hide-message broadcast.
                        unreadNum += recentContact.getUnreadCount();
                    }

                    // Handler codes: 49 binds the list, 98 shows the empty state, and 147 clears
                    // the loading flag and spinner.
                    handler.sendEmptyMessage(MyConstant.NET_OK);

                }else{
                    handler.sendEmptyMessage(MyConstant.NET_NULL);
                }
            }

            @Override
            public void onFailed(int i) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
                Log.w("hurry", "最近会话列表 获取失败：");
            }

            @Override
            public void onException(Throwable throwable) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
                Log.w("hurry", "最近会话列表 获取出错：");
            }
        });
    }

    //观察者模式
    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    // The SDK may report an empty batch, and messages.get(0) below needs at least
                    // one item.
                    if (messages == null || messages.isEmpty()) {
                        return;
                    }

                    Log.w("hurry", "消息界面 —— 消息接收:" + messages.get(0).getContent());

                    // A refresh is queued only when none is running. The 1000 ms delay lets
                    // messages that arrive close together share one reload, and the check is done
                    // again inside getMsgList.
                    if(!updateMsg ) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //刷新最近会话列表
                                getMsgList();
                            }
                        }, 1000);
                    }
                }
            };

    //========更新==========================================================================
    private void update(){

        String url = UrlTools.update_guide
                + "?appId=1&version=" + MyTools.getVersionName(getActivity());
        Request request = new Request.Builder().url(url).build();

        Log.w("hurry", "获取版本更新 URL：" + url);

        MyApplication application = (MyApplication) getActivity().getApplication();
        OkHttpClient okHttpClient = application.getClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Log.w("hurry", "获取版本更新 返回：" + result);

                try {
                    JSONObject object = new JSONObject(result);
                    if(object.getInt("code") == 200){

                        // The result string is passed on to getUpdateOK on the main thread, which
                        // may show a dialog.
                        Message msg = new Message();
                        msg.what = MyConstant.NET_OK2;
                        msg.obj = object.getString("result");
                        handler.sendMessage(msg);

                    }else{

                        // Code 530 is handled as a no-op in postUI, so a failed check does nothing
                        // visible.
                        handler.sendEmptyMessage(MyConstant.NET_FALSE2);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE2);
                    e.printStackTrace();
                }
            }
        });
    }

    //==========================
    private static class MyHandler extends Handler {
        //持有 Frag_Msg 的弱引用, gc回收时会被回收
        private WeakReference<Frag_Msg > mFrag;

        MyHandler(Frag_Msg  frag) {
            mFrag = new WeakReference<Frag_Msg>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are dropped once the fragment has been collected or has lost its activity,
            // so no UI code runs on a detached fragment.
            if (mFrag.get() != null && mFrag.get().getActivity() != null ) {//判断 Frgment 是否 null
                //执行相关操作
                mFrag.get().postUI(msg);
            }
        }
    }

    private void postUI(Message msg){

        switch (msg.what) {

            //消息列表
            case MyConstant.NET_OK:
                getPageInfoOKorFalse(true);
                break;

            case MyConstant.NET_NULL:
                msgListIsNull();
                break;

            case MyConstant.NET_FALSE:
                getPageInfoOKorFalse(false);
                break;

            //版本更新
            case MyConstant.NET_OK2:
                getUpdateOK(msg.obj.toString());
                break;

            case MyConstant.NET_FALSE2:
                break;

            case 17:
                dotRedNotify.setVisibility(unreadNotifyNum > 0 ? View.VISIBLE : View.GONE);
                break;

            default:
                break;
        }
    }

    /** 取消加载动画，显示数据 */
    private void getPageInfoOKorFalse(boolean isOK) {

        if(isOK ){

            //取消加载动画
            linLoad.setVisibility(View.GONE);
            // A zero unread total tells other components to hide their message indicator.
            if(unreadNum == 0){
                getActivity().sendBroadcast(new Intent(MyConstant.SEND_HIDEMSG_ACTION));
            }
            setView();

        }else{
            updateMsg = false;
            progressBar.setVisibility(View.GONE);
        }
    }

    /** 消息列表为空时 */
    private void msgListIsNull() {

        updateMsg = false;
        progressBar.setVisibility(View.GONE);

        linLoad.setVisibility(View.VISIBLE);
    }

    private void getUpdateOK(String result){

        Log.w("hurry","更新反馈:" + result);

        try {
            JSONObject object = new JSONObject(result);

            boolean shouldUpdate = object.getBoolean("shouldUpdate");
            boolean mustUpdate = object.getBoolean("mustUpdate");

            // show_update defaults to true and is set to false the first time an update is
            // offered, so an optional update is offered only once; a mandatory one every time.
            if(shouldUpdate && (mustUpdate || shared.getBoolean("show_update", true))){

                shared.edit().putBoolean("show_update", false).apply();
                UpdateManager manager = new UpdateManager(getActivity(), object.getString("downloadUrl"), mustUpdate );
                manager.checkUpdate();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //==========================
    @Override
    public void onResume() {
        super.onResume();

        Log.w("hurry","onResume");

        // Data is loaded only for a logged-in guide. Otherwise the empty-list layout is hidden.
        if(MyTools.guideIsLogin(getActivity())){

            //每次进入此界面，获取服务器上该导游通知信息数，由通知img处的小圆点显示
            getUnreadNoticeCount();

            // Calling this on every resume is harmless while a load is running, because updateMsg
            // makes the later calls return at once.
            getMsgList();

        }else{
            linLoad.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //清除Badge未读数量
        ShortcutBadger.removeCount(getActivity());
        //未读信息数保存
        shared.edit().putInt(MyConstant.UNREAD_MSGNUM, 0).apply();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pending messages and delayed refresh runnables are dropped so they do not run against a
        // destroyed view.
        handler.removeCallbacksAndMessages(null);
        // 消息接收观察者
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, false);
    }
}
