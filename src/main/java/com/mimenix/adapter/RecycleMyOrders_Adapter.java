/*
 * Shows a guide's orders in a RecyclerView, one card per MyOrderList_Info, and lets the guide act
 * on each one. onBindViewHolder maps the order status to a label and decides which of the two
 * action buttons is visible. The text it gives the action button later decides, in that button's
 * click handler, whether showPop asks to take the order or to confirm a refund. Once the guide
 * confirms, sureOrders or sureRefund sends a GET through the shared OkHttpClient and reports the
 * outcome only by posting Messages to the Handler passed in. The contact button opens a chat and
 * starts a NIM login when the client is not logged in.
 */
package com.mimenix.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.fragment.orders.ChangePrice_Activity;
import com.mimenix.info.MyOrderList_Info;
import com.mimenix.info.OrderApply_Info;
import com.mimenix.info.OrderCancelBriefRsp;
import com.mimenix.info.OrderListGuide_Info;
import com.mimenix.info.OrderService_Info;
import com.mimenix.info.UserInfoRsp;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.uikit.SessionHelper;
import com.mimenix.tools.MyConstant;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RecycleMyOrders_Adapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Picasso image loading, for starting ChangePrice_Activity, for building the confirm
     * dialog and for reading login and token data through MyTools.
     */
    private Context mContext;
    /**
     * Held by reference rather than copied, so the caller's list is what gets shown; getItemCount
     * treats a null list as empty.
     */
    private List<MyOrderList_Info> orders;
    private OnItemClick mOnItemClickLitener;
    /**
     * The only way request results get back to the caller: sureOrders and sureRefund post messages
     * to it from OkHttp's callback thread.
     */
    private Handler handler;
    private OkHttpClient client;
    /**
     * Shared progress dialog that is shown when the guide confirms in showPop. It may be null, and
     * nothing in this class dismisses it.
     */
    public ProgressDialog dialog;

    /**
     * Callback for a tap on a whole card, given the order and the card's current adapter position.
     */
    public interface OnItemClick {
        void onItemClick(MyOrderList_Info orderInfo, int position);
    }

    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public RecycleMyOrders_Adapter(Context context, List<MyOrderList_Info> orders,
                                   Handler handler, OkHttpClient client, ProgressDialog dialog) {
        this.mContext = context;
        this.orders = orders;
        this.handler = handler;
        this.client = client;
        this.dialog = dialog;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * tvChangePrice is bound to the ..._cancel view and tvPAy to the ..._payOrRefund view; the
         * order status sets whether each is visible.
         */
        TextView tvName, tvState, tvCity, tvService, tvPrice, tvGotime, tvOrderCode, tvContact, tvChangePrice, tvPAy;
        ImageView ivIcon;
        TextView tvOldPrice;

        public ViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvItem_myorders_guideName);
            tvState = (TextView) v.findViewById(R.id.tvItem_myorders_state);
            tvCity = (TextView) v.findViewById(R.id.tvItem_myorders_cityName);
            tvService = (TextView) v.findViewById(R.id.tvItem_myorders_services);
            tvPrice = (TextView) v.findViewById(R.id.tvItem_myorders_price);
            tvGotime = (TextView) v.findViewById(R.id.tvItem_myorders_gotime);
            tvOrderCode = (TextView) v.findViewById(R.id.tvItem_myorders_ordercode);
            tvContact = (TextView) v.findViewById(R.id.tvItem_myorders_contact);
            tvChangePrice = (TextView) v.findViewById(R.id.tvItem_myorders_cancel);
            tvPAy = (TextView) v.findViewById(R.id.tvItem_myorders_payOrRefund);
            ivIcon = (ImageView) v.findViewById(R.id.ivItem_myorders_icon);
            tvOldPrice = (TextView) v.findViewById(R.id.tvItem_myorders_oldprice);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 给ViewHolder设置布局文件
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_myorders_recycler, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        // The apply info, user info and guide info are used without null checks, so every order
        // must carry them; the cancel summary is only read when the status is 4.
        final MyOrderList_Info order = orders.get(position);
        final OrderApply_Info aInfo = order.getApplyInfos();
        final UserInfoRsp userInfoRsp = order.getUserInfoRsp();
        final OrderCancelBriefRsp orderCancelBriefRsp = order.getOrderCancelBriefRsp();

        holder.tvName.setText(userInfoRsp.getNickname());

        // Status 0–6 sets the label and both buttons. Only status 1 shows the action button, with
        // the text 接单. Only status 4 shows the change-price button, and it also shows the action
        // button as 确认退款 unless the cancel status is 1. For every other status the action button
        // is hidden.
        int state = aInfo.getOrderStatus();
        String _state = "", _pay = "";
        if (state == 0) {
            _state = "待付款";
            holder.tvPAy.setVisibility(View.GONE);
            holder.tvChangePrice.setVisibility(View.GONE);
        } else if (state == 1) {
            _state = "待接单";
            holder.tvPAy.setVisibility(View.VISIBLE);
            holder.tvChangePrice.setVisibility(View.GONE);
            _pay = "接单";
        } else if (state == 2) {
            holder.tvPAy.setVisibility(View.GONE);
            holder.tvChangePrice.setVisibility(View.GONE);
            long _now = System.currentTimeMillis();
            // The comparison is in whole seconds. If the start date is now or already past, for
            // example 10 s ago giving −10, an accepted order reads 待确认; a start date still ahead
            // reads 已接单.
            if (aInfo.getStartDate() / 1000 - _now / 1000 <= 0) {
                _state = "待确认";
            } else {
                _state = "已接单";
            }
        } else if (state == 3) {
            _state = "已完成";
            _pay = "评价";
            holder.tvPAy.setVisibility(View.GONE);
            holder.tvChangePrice.setVisibility(View.GONE);
        } else if (state == 4) {
            holder.tvChangePrice.setVisibility(View.VISIBLE);
            if (orderCancelBriefRsp.getCancelStatus() == 1) {
                _state = "等待游客确认退款";
                holder.tvPAy.setVisibility(View.GONE);
            } else {
                _state = "游客申请退款";
                holder.tvPAy.setVisibility(View.VISIBLE);
                _pay = "确认退款";
            }
        } else if (state == 5) {
            _state = "已完成";
            holder.tvPAy.setVisibility(View.GONE);
            holder.tvChangePrice.setVisibility(View.GONE);
        } else if (state == 6) {
            _state = "已关闭";
            holder.tvPAy.setVisibility(View.GONE);
            holder.tvChangePrice.setVisibility(View.GONE);
        }
        // For a status outside 0–6 the label and the button text both stay empty.
        holder.tvState.setText(_state);
        holder.tvPAy.setText(_pay);

        //填充数据
        OrderListGuide_Info guide_info = order.getGuideInfo();
        // The avatar is loaded only when the URL is non-empty. The placeholder shows while loading
        // and on error, and fit() scales the image to the view's bounds.
        if (guide_info.getAvatar() != null && guide_info.getAvatar().length() > 0) {
            Picasso.with(mContext)
                    .load(guide_info.getAvatar())
                    .placeholder(R.drawable.placeholder_150)
                    .error(R.drawable.placeholder_150)
                    .fit()
                    .into(holder.ivIcon);
        }
        Log.w("hurry", "国家:" + guide_info.getCountryName() + "  城市：" + guide_info.getCityName());
        holder.tvCity.setText(guide_info.getCityName());
        // Shows the total fee, while the change-price screen gets getAmount.
        holder.tvPrice.setText("￥" + aInfo.getTotalFee());
        // The start date includes the year and the end date does not, so the text reads
        // "出发时间：yyyy.MM.dd - MM.dd", formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM.dd");
        Date dt = new Date(aInfo.getStartDate());
        Date dt2 = new Date(aInfo.getEndDate());
        String sTime = sdf.format(dt);
        String eTime = sdf2.format(dt2);
        holder.tvGotime.setText("出发时间：" + sTime + " - " + eTime);
        holder.tvOrderCode.setText("订单编号：" + aInfo.getOrderCode());

        // For a refund that waits on the tourist's confirmation, the label is overridden and
        // tvOldPrice shows the actual refund amount from the cancel summary. Otherwise tvOldPrice
        // becomes INVISIBLE, keeping its space, so a recycled card does not show an earlier
        // amount.
        if (state == 4 && orderCancelBriefRsp.getCancelStatus() == 1) {
            holder.tvState.setText("等待游客确认退款");
            String _refund;
            if (orderCancelBriefRsp.getCancelStatus() == 1) {
                _refund = "￥" + orderCancelBriefRsp.getActualRefundAmount();
            } else {
                _refund = "￥" + aInfo.getAmount();
            }
            holder.tvOldPrice.setText("退款金额：" + _refund);
            holder.tvOldPrice.setVisibility(View.VISIBLE);
        } else {
            holder.tvState.setText(_state);
            holder.tvOldPrice.setVisibility(View.INVISIBLE);
        }

        // Builds one line per service, each ending in a newline, so the text has a trailing line
        // break; an unknown type adds nothing. For example, type 4 with otherDay 3 adds "陪玩徒步
        // 3天\n", and type 1 joins model and seat count as "接送机包车(<model><sit>座)".
        List<OrderService_Info> serviceInfos = order.getServicesInfos();
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < serviceInfos.size(); i++) {
            OrderService_Info info = serviceInfos.get(i);
            int type = info.getItemType();
            String _type = "";
            //类型：1:接送机包车,2:接送机徒步,3:陪玩包车,4:陪玩徒步,5:其他
            if (type == 1) {
                _type = "接送机包车(" + info.getItemModel() + info.getItemSit() + "座)\n";
            } else if (type == 2) {
                _type = "接送机徒步\n";
            } else if (type == 3) {
                _type = "陪玩包车(" + info.getItemModel() + info.getItemSit() + "座) " + info.getOtherDay() + "天\n";
            } else if (type == 4) {
                _type = "陪玩徒步 " + info.getOtherDay() + "天\n";
            } else if (type == 5) {
                _type = info.getOtherPlay() + " " + info.getOtherDay() + "天\n";
            }

            buffer.append(_type);
        }
        String _service = buffer.toString();
        holder.tvService.setText(_service);


        //设置按钮点击

        //改价/取消订单按钮
        holder.tvChangePrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到改价/取消订单页面
                Intent intent = new Intent(mContext, ChangePrice_Activity.class);
                intent.putExtra("orderCode", aInfo.getOrderCode());
                // Status 4 opens the screen in refund mode and any other status in change mode;
                // with the visibility set above, the button only shows for status 4.
                intent.putExtra("type", aInfo.getOrderStatus() == 4 ? "refund" : "change");
                intent.putExtra("totalFee", aInfo.getAmount());
                intent.putExtra("otherName", userInfoRsp.getNickname());//游客名字
                mContext.startActivity(intent);
            }
        });

        //接单/确认退款按钮
        holder.tvPAy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatches on the text set during bind: 确认退款 leads to showPop(2) and 接单 to
                // showPop(1). Any other text, including empty, does nothing.
                if (holder.tvPAy.getText().toString().equals("确认退款")) {
                    showPop(2, aInfo);
                } else if (holder.tvPAy.getText().toString().equals("接单")) {
                    showPop(1, aInfo);
                }
            }
        });

        //联系按钮
        holder.tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat account id is the tourist's user id with the prefix "ts". The session
                // opens first, and a login is then started only if the NIM client is not logged
                // in.
                SessionHelper.startP2PSession(mContext, "ts" + userInfoRsp.getUserId());
                if (NIMClient.getStatus() != StatusCode.LOGINED) {
                    doLogin();
                }
            }
        });


        // The card click is attached only if a listener was registered before this bind; a
        // listener set later applies only to cards bound after that.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the card's position at tap time, which can differ
                    // from the bound position after list changes; the order passed is still the
                    // one captured at bind.
                    mOnItemClickLitener.onItemClick(order, holder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Starts an asynchronous NIM login with credentials from MyTools.loginInfo. The callback only
     * logs success, failure or exception, so the caller is never told the outcome.
     */
    public void doLogin() {
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        Log.w("hurry", "消息界面手动登陆：onSuccess");
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.w("hurry", "消息界面手动登陆：onFailed");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.w("hurry", "消息界面手动登陆：onException");
                    }
                };

        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(mContext))
                .setCallback(callback);
    }

    /**
     * @param type 1：确认接单 2，确认退款
     */
    private void showPop(final int type, final OrderApply_Info applyInfo) {
        // Builds the confirm dialog from dialog_service_complete. Type 1 asks to take the order,
        // and any other value asks to confirm the refund to the tourist.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View _view = LayoutInflater.from(mContext).inflate(R.layout.dialog_service_complete, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        // A transparent window background lets the layout's own background and shape show.
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置window背景
        _dialog.show();//显示对话框

        // The width is set after show() and converts 280 dp to pixels through MyTools.dip2px.
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280.0F, mContext);
        _dialog.getWindow().setAttributes(params);

        TextView tvTip = (TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail);
        tvTip.setText(type == 1 ? "确认接单？" : "确认退款给游客？");

        TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
        TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog is shown before the request is queued, and the confirm
                // dialog is dismissed at once; the result comes later, only through the handler.
                if (dialog != null) {
                    dialog.show();
                }
                if (type == 1) {
                    sureOrders(applyInfo);
                } else {
                    sureRefund(applyInfo);
                }
                _dialog.dismiss();
            }
        });
    }

    /**
     * 确认接单
     */
    private void sureOrders(final OrderApply_Info applyInfo) {
        // A GET with the order code as a query parameter, followed by the guide id and token
        // suffix built by MyTools.
        String url = UrlTools.sure_orders +
                "?orderCode=" + applyInfo.getOrderCode() +
                MyTools.guideIdAndToken(mContext);

        Log.w("hurry", "确认url=" + url);
        final Request request = new Request.Builder().url(url).build();
        // enqueue runs these callbacks on OkHttp's background thread, which is why results go to
        // the handler instead of touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure=" + e.getMessage());
                // A network failure is posted as NET_FALSE with the exception message in obj.
                Message msg = new Message();
                msg.what = MyConstant.NET_FALSE;
                msg.obj =e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for both logging and
                // parsing.
                String res = response.body().string();
                Log.w("hurry", "onResponse=" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // Success requires the JSON field code to be exactly 200 and posts CODE_OK
                    // with no payload. Any other code posts NET_FALSE with the server's message. A
                    // body that is not JSON, or that lacks code, throws JSONException and is also
                    // posted as NET_FALSE.
                    if (object.getInt("code")==200){
                        handler.sendEmptyMessage(MyConstant.CODE_OK);
                    }else {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj =object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.what = MyConstant.NET_FALSE;
                    msg.obj =e.getMessage();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 确认退款
     */
    private void sureRefund(final OrderApply_Info applyInfo) {
        // Follows the same flow as sureOrders against UrlTools.sure_refund, but on code 200 it
        // posts what = 80 instead of CODE_OK, so the handler can tell the two successes apart.
        String url = UrlTools.sure_refund +
                "?orderCode=" + applyInfo.getOrderCode() +
                MyTools.guideIdAndToken(mContext);

        Log.w("hurry", "确认url=" + url);
        final Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure=" + e.getMessage());
                Message msg = new Message();
                msg.what = MyConstant.NET_FALSE;
                msg.obj =e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "onResponse=" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("code")==200){
                        handler.sendEmptyMessage(80);
                    }else {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj =object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.what = MyConstant.NET_FALSE;
                    msg.obj =e.getMessage();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }
}
