/*
 * Shows a list of orders in a pull-to-refresh RecyclerView, filtered by one of four status tabs
 * (-1, 1, 4, 5) and loaded page by page from the server. Pull-refresh, tab clicks, a
 * "guide_change_price" broadcast and the success dialog's button all lead to getOrdersList, which
 * fetches on an OkHttp thread and parses each order into a MyOrderList_Info. Results reach the
 * main thread only as Messages through MyHandler, and postUI updates the rows, the load-more state
 * and the empty or error views. The fields orderStatus and page describe the latest request, while
 * each reply carries its own tab and page so postUI can drop stale ones.
 */
package com.mimenix.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.RecycleMyOrders_Adapter;
import com.mimenix.fragment.orders.OrderDetail_Activity;
import com.mimenix.info.MyOrderList_Info;
import com.mimenix.info.OrderApply_Info;
import com.mimenix.info.OrderCancelBriefRsp;
import com.mimenix.info.OrderListGuide_Info;
import com.mimenix.info.OrderService_Info;
import com.mimenix.info.UserInfoRsp;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：我的订单
 */
public class Frag_Order extends Fragment implements View.OnClickListener {

    private View mView;
    private PtrClassicFrameLayout mPtrFrame;
    private RecyclerView recyclerOrders;
    private TextView tvStateOne, tvStateTwo, tvStateThree, tvStateFive, tvXianOne, tvXianTwo, tvXianThree, tvXianFive, tvNull;
    private OkHttpClient client = null;
    /**
     * Set to true by loadMore; while it is true, postUI also ends the load-more footer's animation
     * after each reply.
     */
    public boolean LOAD_MORE = false;//是否正在加载更多
    private ImageView ivNULL;
    private ProgressDialog dialog = null;
    private LayoutInflater mInflate = null;
    /**
     * page is 1-based: a refresh resets it to 1 and load-more raises it. orderStatus starts at -1,
     * the first tab, and goes into the request query unchanged.
     */
    private int page = 1, orderStatus = -1;
    private BroadcastReceiver receiver = null;
    /**
     * The same list instance is handed to the adapter in setListView, so it is only changed in
     * place with clear and addAll and must never be reassigned.
     */
    private List<MyOrderList_Info> allInfos;
    private RecyclerAdapterWithHF mAdapter;
    /**
     * Background callbacks post here, and postUI then runs on the main thread.
     */
    private final MyHandler handler = new MyHandler(this);

    @TargetApi(21)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that showPop can inflate its dialog layout later.
        mInflate = inflater;
        mView = inflater.inflate(R.layout.frag_order, null);
        //初始化
        client = ((MyApplication) getActivity().getApplication()).getClient();
        // The adapter is given the same progress dialog, and postUI dismisses it on every message
        // it handles.
        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage("正在提交..");

        // The order matters: initViews finds the views and creates allInfos, which changeState and
        // setListView then use, and setListView must build mAdapter before setPtr starts the first
        // refresh.
        initViews();
        changeState(-1);
        setListView();
        //初始化广播
        initReceiver();
        return mView;
    }

    /**
     * 监听改价广播，收到后刷新列表
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // autoRefresh goes through onRefreshBegin, so a price-change broadcast reloads
                // page 1 of the current tab.
                if (intent.getAction().equals("guide_change_price")) {
                    mPtrFrame.autoRefresh();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("guide_change_price");
        // The receiver is registered on the activity, not the fragment, so onDestroyView has to
        // unregister it.
        getActivity().registerReceiver(receiver, filter);
    }

    private void setPtr() {
        //设置ptr
        mPtrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.ptr_guideorder);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setLoadMoreEnable(true);
        mPtrFrame.setAutoLoadMoreEnable(true);
        if (mPtrFrame != null) {
            // The list's first load comes from this delayed autoRefresh, which triggers
            // onRefreshBegin.
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 100);
        }
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.w("hurry", "onRefreshBegin");
                // Clearing at once removes the previous tab's rows while loading. Setting page to
                // 1 makes the reply's arg2 equal 1, so postUI replaces the rows rather than
                // appending.
                allInfos.clear();
                mAdapter.notifyDataSetChanged();
                page = 1;
                getOrdersList();
            }
        });
        mPtrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                LOAD_MORE = true;
                Log.w("hurry", "loadMore");
                page++;
                getOrdersList();
            }
        });
    }

    private void setListView() {
        // Besides the rows, the adapter receives the handler, the client and the progress dialog,
        // so it can post its own messages into postUI.
        RecycleMyOrders_Adapter adapter = new RecycleMyOrders_Adapter(getActivity(), allInfos, handler, client, dialog);
        adapter.setOnItemClick(new RecycleMyOrders_Adapter.OnItemClick() {
            @Override
            public void onItemClick(MyOrderList_Info info, int position) {
                // The detail screen gets the order code, status, amount and the user's mobile from
                // the clicked row.
                if (allInfos.size() > 0) {
                    Intent intent = new Intent(getActivity(), OrderDetail_Activity.class);
                    intent.putExtra("orderCode", info.getApplyInfos().getOrderCode());
                    intent.putExtra("state", info.getApplyInfos().getOrderStatus());
                    intent.putExtra("totalFee", info.getApplyInfos().getAmount());
                    intent.putExtra("mobile", info.getUserInfoRsp().getMobile());
                    startActivity(intent);
                }
            }
        });
        // The inner adapter is wrapped in RecyclerAdapterWithHF, and refresh and postUI call
        // notifyDataSetChanged on this wrapper.
        mAdapter = new RecyclerAdapterWithHF(adapter);
        recyclerOrders.setAdapter(mAdapter);
        setPtr();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvState_order_one:
                // Each case works the same way: tapping the tab already shown does nothing.
                // Otherwise, if a refresh is running, a request for the new tab is started
                // directly, and postUI drops the older reply because its arg1 no longer matches.
                // If no refresh is running, autoRefresh clears the rows and loads page 1.
                if (orderStatus != -1) {
                    orderStatus = -1;
                    changeState(orderStatus);
                    if (mPtrFrame.isRefreshing()) {
                        getOrdersList();
                    } else {
                        mPtrFrame.autoRefresh();
                    }
                }
                break;
            case R.id.tvState_order_two:
                if (orderStatus != 1) {
                    orderStatus = 1;
                    changeState(orderStatus);
                    if (mPtrFrame.isRefreshing()) {
                        getOrdersList();
                    } else {
                        mPtrFrame.autoRefresh();
                    }
                }
                break;
            case R.id.tvState_order_three:
                if (orderStatus != 4) {
                    orderStatus = 4;
                    changeState(orderStatus);
                    if (mPtrFrame.isRefreshing()) {
                        getOrdersList();
                    } else {
                        mPtrFrame.autoRefresh();
                    }
                }
                break;
            case R.id.tvState_order_five:
                if (orderStatus != 5) {
                    orderStatus = 5;
                    changeState(orderStatus);
                    if (mPtrFrame.isRefreshing()) {
                        getOrdersList();
                    } else {
                        mPtrFrame.autoRefresh();
                    }
                }
                break;
        }
    }

    /**
     * 根据条件改变状态
     */
    private void changeState(int type) {
        // The tab whose value matches type gets white text and a visible underline view; the other
        // three get gray_shen and an invisible underline, so exactly one tab is marked for -1, 1,
        // 4 or 5.
        tvStateOne.setTextColor(type == -1 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.gray_shen));
        tvXianOne.setVisibility(type == -1 ? View.VISIBLE : View.INVISIBLE);

        tvStateTwo.setTextColor(type == 1 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.gray_shen));
        tvXianTwo.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);

        tvStateThree.setTextColor(type == 4 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.gray_shen));
        tvXianThree.setVisibility(type == 4 ? View.VISIBLE : View.INVISIBLE);

        tvStateFive.setTextColor(type == 5 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.gray_shen));
        tvXianFive.setVisibility(type == 5 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 获取订单数据
     */
    private void getOrdersList() {
        // For example, orderStatus 4 and page 2 give "?orderStatus=4&page=2", and the id-and-token
        // parameters from MyTools are appended after that.
        String url = UrlTools.get_guide_orders + "?orderStatus=" + orderStatus + "&page=" + page;
        Log.w("hurry", "url=" + url);
        url += MyTools.guideIdAndToken(getActivity());
        // The tab and page this request is for travel with its reply, which the main thread
        // drops if another tab has been chosen since.
        final int status = orderStatus, requestPage = page;

        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue runs both callbacks on an OkHttp worker thread, so neither touches views or
        // allInfos; everything goes through the handler.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                // Failures carry no tab or page, so postUI shows the error even if the tab has
                // changed since the request.
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a string. An IOException here escapes onResponse, and
                // no message is sent for it.
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // Only code 200 counts as success. Any other code, and any parse error, ends
                    // up as NET_FALSE.
                    if (object.getInt("code") == 200) {
                        JSONArray arrayAll = object.getJSONArray("result");
                        if (arrayAll.length() == 0) {//无数据
                            // An empty page is reported too; the empty view shows only when no
                            // order is left in the list.
                            handler.sendMessage(handler.obtainMessage(MyConstant.NET_NULL, status, requestPage));
                        } else {
                            // The page is built here and handed to the main thread in message
                            // 49; only there is allInfos changed.
                            List<MyOrderList_Info> pageInfos = new ArrayList<>();
                            for (int i = 0; i < arrayAll.length(); i++) {
                                JSONObject objItem = arrayAll.getJSONObject(i);
                                //订单基本信息
                                JSONObject objApply = objItem.getJSONObject("orderApplyRsp");
                                // Every order needs all four objects and the guideItemList array.
                                // A missing key throws JSONException, which discards the whole
                                // page and reports NET_FALSE.
                                OrderApply_Info applyInfo = new Gson().fromJson(objApply.toString(), OrderApply_Info.class);
                                //导游基本信息
                                JSONObject objGuide = objItem.getJSONObject("guideBaseInfoRsp");
                                OrderListGuide_Info guideInfo = new Gson().fromJson(objGuide.toString(), OrderListGuide_Info.class);
                                //取消订单简要信息
                                JSONObject objOrderCancel = objItem.getJSONObject("orderCancelBriefRsp");
                                OrderCancelBriefRsp orderCancelBriefRsp = new Gson().fromJson(objOrderCancel.toString(), OrderCancelBriefRsp.class);
                                //用户简要信息
                                JSONObject objUser = objItem.getJSONObject("userInfoRsp");
                                UserInfoRsp userInfoRsp = new Gson().fromJson(objUser.toString(), UserInfoRsp.class);
                                //服务列表
                                JSONArray arrayService = objItem.getJSONArray("guideItemList");
                                List<OrderService_Info> servicesInfos = new ArrayList<>();
                                for (int s = 0; s < arrayService.length(); s++) {
                                    JSONObject objService = arrayService.getJSONObject(s);
                                    OrderService_Info info = new Gson().fromJson(objService.toString(), OrderService_Info.class);
                                    servicesInfos.add(info);
                                }
                                // Each array element becomes one MyOrderList_Info of the page,
                                // added to allInfos (the adapter's list) by message 49.
                                pageInfos.add(new MyOrderList_Info(servicesInfos, applyInfo, guideInfo, orderCancelBriefRsp, userInfoRsp));
                            }
                            Log.w("hurry", "订单数：" + pageInfos.size());
                            handler.sendMessage(handler.obtainMessage(MyConstant.NET_OK, status, requestPage, pageInfos));
                        }
                    } else {
                        // A non-200 code is reported as 147, the same as a network or JSON
                        // failure. The server message rides in msg.obj, but postUI does not read
                        // it for 147.
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        tvStateFive = (TextView) mView.findViewById(R.id.tvState_order_five);
        tvXianFive = (TextView) mView.findViewById(R.id.tvXian_order_five);
        tvNull = (TextView) mView.findViewById(R.id.tvNull_order_bottom);
        ivNULL = (ImageView) mView.findViewById(R.id.ivNull_order_bottom);

        tvStateOne = (TextView) mView.findViewById(R.id.tvState_order_one);
        tvStateTwo = (TextView) mView.findViewById(R.id.tvState_order_two);
        tvStateThree = (TextView) mView.findViewById(R.id.tvState_order_three);
        tvXianOne = (TextView) mView.findViewById(R.id.tvXian_order_one);
        tvXianTwo = (TextView) mView.findViewById(R.id.tvXian_order_two);
        tvXianThree = (TextView) mView.findViewById(R.id.tvXian_order_three);

        tvStateOne.setOnClickListener(this);
        tvStateTwo.setOnClickListener(this);
        tvStateThree.setOnClickListener(this);
        tvStateFive.setOnClickListener(this);

        // Created here, before setListView passes it to the adapter.
        allInfos = new ArrayList<>();

        recyclerOrders = (RecyclerView) mView.findViewById(R.id.recycler_guideOrders);
        MyTools.setRecyclerLin(getActivity(), recyclerOrders);
    }

    //type:1、接单成功，其他、退款成功
    private void showPop(final int type) {
        final Dialog _dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Uses the inflater saved in onCreateView.
        View _view = mInflate.inflate(R.layout.dialog_success, null);
        builder.setView(_view);
        _dialog = builder.create();
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        // The width is set after show(), using 280 dp converted to pixels for this screen.
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, getActivity());
        _dialog.getWindow().setAttributes(params);
        TextView tvTip = (TextView) _view.findViewById(R.id.tvTip_success);
        tvTip.setText(type == 1 ? "接单成功！" : "退款成功！金额已成功退至游客账户");

        TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_success);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming reloads page 1 so the list shows the changed order, then closes the
                // dialog.
                mPtrFrame.autoRefresh();
                _dialog.dismiss();
            }
        });
    }

    /**
     * 根据消息刷新界面
     */
    private void postUI(Message msg) {
        // A page (49) or empty page (98) for another tab than the one shown is dropped; a first
        // page replaces the rows, a later one is appended.
        if (msg.what == MyConstant.NET_OK || msg.what == MyConstant.NET_NULL) {
            // Replies for a tab the user has since left are dropped before any view is touched, so
            // the running animations are not stopped by them.
            if (msg.arg1 != orderStatus) {
                return;
            }
            // A first-page reply replaces the rows, even when onRefreshBegin has already cleared
            // them, because a tab-switch request sent during a refresh does not clear them itself.
            if (msg.arg2 == 1) {
                allInfos.clear();
            }
            if (msg.what == MyConstant.NET_OK) {
                allInfos.addAll((List<MyOrderList_Info>) msg.obj);
            }
        }
        // Every other message first closes the progress dialog and ends any running refresh or
        // load-more animation.
        if (dialog != null) {
            dialog.dismiss();
        }

        // Ends the pull-refresh animation for every message that gets this far, including the
        // adapter's success messages.
        mPtrFrame.refreshComplete();
        if (LOAD_MORE) {
            mPtrFrame.loadMoreComplete(true);
        }
        switch (msg.what) {
            case MyConstant.NET_OK:
                // Pages are assumed to hold 10 rows. For example, page 2 with 17 rows gives 17 <
                // 20, so load-more is turned off; with 20 rows it stays on.
                if ((allInfos.size()) < (page * 10)) {
                    mPtrFrame.setLoadMoreEnable(false);
                } else {
                    mPtrFrame.setLoadMoreEnable(true);
                }
                mAdapter.notifyDataSetChanged();
                ivNULL.setVisibility(View.GONE);
                tvNull.setVisibility(View.GONE);
                break;

            case MyConstant.NET_NULL:
                mAdapter.notifyDataSetChanged();
                // An empty later page leaves the existing rows in place; the empty view appears
                // only when no rows are left.
                if (allInfos.size() == 0) {
                    ivNULL.setVisibility(View.VISIBLE);
                    tvNull.setVisibility(View.VISIBLE);
                }

                mPtrFrame.setLoadMoreEnable(false);
                break;
            case MyConstant.NET_FALSE:
                // The rows already loaded stay in allInfos; only the empty-view image and text
                // switch to the network-error resources.
                mPtrFrame.setLoadMoreEnable(false);
                ivNULL.setVisibility(View.VISIBLE);
                tvNull.setVisibility(View.VISIBLE);

                ivNULL.setImageResource(R.drawable.net_error);
                tvNull.setText(R.string.net_error);
                break;
            // These cases come from outside getOrdersList, through the handler that is shared with
            // the adapter. The matching code shows the order-taken tip, and 80 shows the refund
            // tip.
            case MyConstant.CODE_OK://接单成功
                dialog.dismiss();
                showPop(1);
                break;
            case 80://退款成功
                dialog.dismiss();
                showPop(2);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        page = 1;
        // Drops queued replies so that postUI cannot run against views that have been destroyed.
        handler.removeCallbacksAndMessages(null);
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * 防止内存泄露
     */
    private static class MyHandler extends Handler {
        /**
         * The weak reference means a pending message or network callback does not keep a destroyed
         * fragment alive.
         */
        private WeakReference<Frag_Order> mFrag;

        MyHandler(Frag_Order frag) {
            mFrag = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // postUI runs only while the fragment still exists and is attached to an activity.
            // Otherwise the message is ignored.
            if (mFrag.get() != null && mFrag.get().getActivity() != null) {
                mFrag.get().postUI(msg);
            }
        }
    }
}
