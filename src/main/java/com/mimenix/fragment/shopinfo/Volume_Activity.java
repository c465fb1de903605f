/*
 * Shows a paged, pull-to-refresh list of guide orders fetched over HTTP, with an empty or error
 * placeholder and a success popup. onCreate builds the views, then the adapter and refresh frame,
 * whose delayed auto-refresh starts the first fetch. Each refresh or load-more calls
 * getOrdersList, whose OkHttp callback parses the JSON off the main thread and sends a Message to
 * MyHandler. MyHandler forwards it to postUI on the main thread, which appends to the shared
 * allInfos list backing the adapter and updates the load-more state. A broadcast with action
 * guide_change_price also triggers a refresh.
 */
package com.mimenix.fragment.shopinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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
 * 导游订单列表页面
 */
public class Volume_Activity extends Activity {


    //订单列表
    private PtrClassicFrameLayout mPtrFrame;//ptr框架
    private RecyclerAdapterWithHF mAdapter;//适配器
    private RecyclerView recyclerOrders;//订单列表
    private OkHttpClient client = null;
    private OrderListGuide_Info guideInfo;
    private List<OrderService_Info> servicesInfos;
    private OrderApply_Info applyInfo;
    private OrderCancelBriefRsp orderCancelBriefRsp;//退钱记录
    private UserInfoRsp userInfoRsp;
    private List<MyOrderList_Info> allInfos;//订单总数据
    /**
     * Set once load-more has fired; while true, postUI also closes the load-more footer on each
     * result.
     */
    public boolean LOAD_MORE = false;
    private TextView tvNull;
    private ImageView ivNULL;

    private ProgressDialog dialog = null;
    /**
     * 1-based page sent to the server: reset to 1 on refresh, incremented on load-more, and read
     * by postUI to decide whether more pages exist.
     */
    private int page = 1;
    private BroadcastReceiver receiver = null;

    // 生成自己的Handler
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_order);
        client = ((MyApplication) getApplication()).getClient();
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("正在提交..");

        // initViews must run first because it creates allInfos and recyclerOrders, which
        // setListView hands to the adapter and the RecyclerView.
        initViews();
        setListView();
        initReceiver();
    }

    private void initReceiver() {
        // Only guide_change_price is in the filter, so every delivered intent triggers a reload
        // through the pull-to-refresh frame.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("guide_change_price")) {
                    //价格变动后重新加载列表
                    mPtrFrame.autoRefresh();
                }
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("guide_change_price");
        // Unregistered in onDestroy.
        registerReceiver(receiver, filter);
    }

    /**
     * 下拉刷新
     */

    private void setPtr() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_guideorder);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        //刷新是保持Header
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        //允许加载更多
        mPtrFrame.setLoadMoreEnable(true);
        //加载更多自动进行加载，不需要通过点才加载
        mPtrFrame.setAutoLoadMoreEnable(true);
        if (null != mPtrFrame) {
            // The delayed autoRefresh runs onRefreshBegin below, which loads page 1 when the
            // screen opens.
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 100);
        }
        //下拉刷新的回调
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.w("hurry", "onRefreshBegin");
                // Clearing before the fetch makes the results of this request replace the list
                // instead of being appended to it.
                allInfos.clear();
                mAdapter.notifyDataSetChanged();
                page = 1;
                getOrdersList();
            }
        });
        //加载更多回调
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
        // The adapter gets the same allInfos instance, so postUI's addAll plus
        // notifyDataSetChanged is enough to show new rows; it also receives the handler, client
        // and progress dialog.
        RecycleMyOrders_Adapter adapter = new RecycleMyOrders_Adapter(Volume_Activity.this, allInfos, handler, client, dialog);
        adapter.setOnItemClick(new RecycleMyOrders_Adapter.OnItemClick() {
            @Override
            public void onItemClick(MyOrderList_Info info, int pos) {
                // The click is ignored while the list is empty, such as just after a refresh
                // cleared it.
                if (allInfos.size() > 0) {
                    Intent intent = new Intent(Volume_Activity.this, OrderDetail_Activity.class);
                    intent.putExtra("orderCode", info.getApplyInfos().getOrderCode());//订单号
                    intent.putExtra("state", info.getApplyInfos().getOrderStatus());//状态
                    intent.putExtra("totalFee", info.getApplyInfos().getAmount());//总费用
                    intent.putExtra("mobile", info.getUserInfoRsp().getMobile());//游客联系方式
                    startActivity(intent);
                }
            }
        });

        mAdapter = new RecyclerAdapterWithHF(adapter);
        recyclerOrders.setAdapter(mAdapter);
        // setPtr comes after mAdapter is set because its refresh callback calls
        // mAdapter.notifyDataSetChanged.
        setPtr();
    }

    //获取订单列表
    private void getOrdersList() {

        // The query carries the fixed orderStatus value, the current page and the suffix built by
        // MyTools.userIdAndToken.
        String url = UrlTools.get_guide_orders + "?orderStatus=" + "5" + "&page=" + page + MyTools.userIdAndToken(this);
        Log.w("hurry", "getOrdersList page=" + page);
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the request asynchronously, and both callbacks execute off the main thread,
        // so they only post Messages to handler instead of touching views.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // Any code other than 200 becomes NET_FALSE with the server's message as obj;
                    // postUI's NET_FALSE branch shows the fixed error text and does not read obj.
                    if (object.getInt("code") == 200) {
                        JSONArray arrayAll = object.getJSONArray("result");
                        if (arrayAll.length() == 0) {
                            // An empty result array is reported as NET_NULL, so postUI can tell an
                            // empty first page from the end of later pages.
                            handler.sendEmptyMessage(MyConstant.NET_NULL);
                        } else {
                            List<MyOrderList_Info> infos = new ArrayList<>();
                            for (int i = 0; i < arrayAll.length(); i++) {
                                JSONObject objItem = arrayAll.getJSONObject(i);
                                //订单信息
                                JSONObject objApply = objItem.getJSONObject("orderApplyRsp");
                                // applyInfo, guideInfo, orderCancelBriefRsp and userInfoRsp are
                                // fields overwritten for every item; each MyOrderList_Info takes
                                // the current values before the next iteration replaces them.
                                applyInfo = new Gson().fromJson(objApply.toString(), OrderApply_Info.class);
                                //导游信息
                                JSONObject objGuide = objItem.getJSONObject("guideBaseInfoRsp");
                                guideInfo = new Gson().fromJson(objGuide.toString(), OrderListGuide_Info.class);
                                //订单退钱信息
                                JSONObject objOrderCancel = objItem.getJSONObject("orderCancelBriefRsp");
                                orderCancelBriefRsp = new Gson().fromJson(objOrderCancel.toString(), OrderCancelBriefRsp.class);
                                //普通用户信息
                                JSONObject objUser = objItem.getJSONObject("userInfoRsp");
                                userInfoRsp = new Gson().fromJson(objUser.toString(), UserInfoRsp.class);
                                //服务信息的列表
                                JSONArray arrayService = objItem.getJSONArray("guideItemList");
                                // A new list per item, so orders do not share one service list.
                                servicesInfos = new ArrayList<>();
                                for (int s = 0; s < arrayService.length(); s++) {
                                    JSONObject objService = arrayService.getJSONObject(s);
                                    OrderService_Info serviceInfo = new Gson().fromJson(objService.toString(), OrderService_Info.class);
                                    servicesInfos.add(serviceInfo);
                                }

                                infos.add(new MyOrderList_Info(servicesInfos, applyInfo, guideInfo,orderCancelBriefRsp,userInfoRsp));
                            }
                            Log.w("hurry", "订单数：" + infos.size());
                            // obtainMessage puts the parsed list in obj; postUI casts it back to
                            // List<MyOrderList_Info>.
                            handler.sendMessage(handler.obtainMessage(MyConstant.NET_OK, infos));
                        }
                    } else {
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

        //隐藏导航栏
        findViewById(R.id.lin_lin1).setVisibility(View.GONE);
        findViewById(R.id.lin_lin2).setVisibility(View.GONE);
        findViewById(R.id.include_statubar).setVisibility(View.GONE);
        findViewById(R.id.rela_orderlist_top).setVisibility(View.VISIBLE);

        tvNull = (TextView) findViewById(R.id.tvNull_order_bottom);
        ivNULL = (ImageView) findViewById(R.id.ivNull_order_bottom);
        // Created here, before setListView, and never reassigned, since the adapter keeps this
        // reference.
        allInfos = new ArrayList<>();

        recyclerOrders = (RecyclerView) findViewById(R.id.recycler_guideOrders);
        MyTools.setRecyclerLin(this, recyclerOrders);
        findViewById(R.id.ivBack_volume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //根据type自动跳正确弹框
    private void showPop(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Volume_Activity.this);
        View _view = getLayoutInflater().inflate(R.layout.dialog_success, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        // Removes the default dialog window background so only the inflated layout is drawn.
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        // The width is applied after show(); 280 is converted from dp to pixels by MyTools.dip2px.
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, this);
        _dialog.getWindow().setAttributes(params);

        TextView tvTip = (TextView) _view.findViewById(R.id.tvTip_success);
        // Type 1 shows the order-accepted text; any other value shows the refund text.
        tvTip.setText(type == 1 ? "接单成功！" : "退款成功！金额已成功退至游客账户");
        TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_success);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloading from page 1 makes the list reflect the changed order.
                mPtrFrame.autoRefresh();//重新加载订单列表
                _dialog.dismiss();
            }
        });
    }


    @SuppressWarnings("unchecked")
    private void postUI(final int tag, Object obj) {
        if (dialog != null) {
            dialog.dismiss();
        }
        mPtrFrame.refreshComplete();
        if (LOAD_MORE) {
            mPtrFrame.loadMoreComplete(true);
        }
        switch (tag) {
            case MyConstant.NET_OK:
                allInfos.addAll((List<MyOrderList_Info>) obj);
                // Treats 10 orders as a full page: after page 2 with 17 orders in total, 17 < 20
                // turns load-more off; with 20 it stays on.
                if (allInfos.size() < page * 10) {
                    mPtrFrame.setLoadMoreEnable(false);
                } else {
                    mPtrFrame.setLoadMoreEnable(true);
                }
                mAdapter.notifyDataSetChanged();
                ivNULL.setVisibility(View.GONE);
                tvNull.setVisibility(View.GONE);
                break;
            // This class never sends CODE_OK or 80 itself; the adapter holds this same handler.
            case MyConstant.CODE_OK:
                dialog.dismiss();
                showPop(1);
                break;
            case 80:
                dialog.dismiss();
                showPop(2);
                break;
            case MyConstant.NET_NULL:
                // An empty page after earlier ones only ends loading more.
                if (allInfos.size() == 0) {
                    ivNULL.setVisibility(View.VISIBLE);
                    tvNull.setVisibility(View.VISIBLE);
                }
                mPtrFrame.setLoadMoreEnable(false);
                break;
            case MyConstant.NET_FALSE:
                // Any failure, including a failed load-more, disables load-more and shows the
                // error placeholder even if rows are already listed.
                mPtrFrame.setLoadMoreEnable(false);
                ivNULL.setVisibility(View.VISIBLE);
                tvNull.setVisibility(View.VISIBLE);
                ivNULL.setImageResource(R.drawable.net_error);
                tvNull.setText(R.string.net_error);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        page = 1;
        // Removing queued messages keeps postUI from touching views after destroy;
        // unregisterReceiver pairs with the registration in initReceiver.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
    }

    /**
     * Static so it holds no implicit reference to the activity; queued messages keep only the weak
     * reference alive.
     */
    private static class MyHandler extends Handler {
        //持有Volume_Activity的弱引用,GC回收时会被回收掉.
        private WeakReference<Volume_Activity> mActivity;

        MyHandler(Volume_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected, the message is dropped without any UI update.
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg.what, msg.obj);
            }
        }

    }

}
