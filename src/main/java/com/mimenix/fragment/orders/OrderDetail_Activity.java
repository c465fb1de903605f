/*
 * Shows one order's detail to a guide and lets the guide accept the order or confirm its refund.
 * onCreate reads orderCode, state and mobile from the launching Intent and finds the views. It
 * then calls getOrderDetail, whose OkHttp callback fills applyInfo, policyInfo,
 * orderCancelBriefRsp, userInfoRsp and servicesInfos on a background thread. Once those are set,
 * the callback posts a message to MyHandler, so setViews, changeUI and setAllView run on the main
 * thread. Accepting and refunding follow one path: a confirm popup, a progress dialog, a request,
 * and then a handler message that toasts, broadcasts "guide_change_price" and finishes. The click
 * handlers read the fields the callback filled, so they depend on the detail having loaded.
 */
package com.mimenix.fragment.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.info.GuideDecorBriefRsp;
import com.mimenix.info.OrderApply_Info;
import com.mimenix.info.OrderCancelBriefRsp;
import com.mimenix.info.OrderService_Info;
import com.mimenix.info.UserInfoRsp;
import com.mimenix.tools.LoadingAnimManager;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导游进入订单详情页
 */
public class OrderDetail_Activity extends Activity implements View.OnClickListener{

    /**
     * Message "what" codes posted to the handler and switched on in postUI; each must stay
     * distinct from the others. CODE_SUCCESS is compared with the "code" field of every server
     * response.
     */
    private static final int ORDERDETAIL_DATAOK=49;
    private static final int REFUNDDETAIL_REFUNDSUCCESS=80;
    private static final int WHAT_SERVER_ERROR=147;
    private static final int JIEDAN_SUCCESS=196;
    private static final int CODE_SUCCESS=200;

    /**
     * View references are assigned in initViews. tvComment is the action button, and its text is
     * what onClick compares to choose accept or refund.
     */
    private TextView tvType,tvAirport,tvCar,tvDivide,tvService2TotalFee,tvService2Days,tvService2Car,
            tvFlightNo,tvOne,tvTwo,tvThree,tvFore,tvTimeDownPay,tvContent,
            tvCancelFee,tvComment,tvCloseReason,tvTotalFee,tvOrderCode,tvTravelDate,
            tvPersons,tvRemark,tvRefundType,tvRefund,tvFeeEx,tvChangePrice,tvStateCancel,tvStateRefund;
    private ImageView ivTwo,ivThree,ivFore;
    private ProgressDialog dialog=null;

    /**
     * orderCode and mobile come from the Intent and may be null if the extras are missing.
     * actionLabel is chosen by setViews.
     */
    private String orderCode="";
    private String actionLabel="";
    private String mobile="";
    /**
     * Starts as the Intent's "state" extra, which defaults to 0, and is overwritten with the
     * server's order status once the detail loads.
     */
    private int state=0;

    /**
     * Replaced by a new list on each getOrderDetail call and filled on the OkHttp thread.
     * setAllView reads only element 0, while ServiceAdapter walks every element.
     */
    private List<OrderService_Info> servicesInfos;

    /**
     * These four stay null until the detail response parses. They are all set before
     * ORDERDETAIL_DATAOK is sent, so code run from postUI can read them.
     */
    private OrderApply_Info applyInfo;
    private GuideDecorBriefRsp policyInfo;
    private OrderCancelBriefRsp orderCancelBriefRsp;
    private UserInfoRsp userInfoRsp;

    private LinearLayout linState,linPlaneParent,linCarParent,linService2Car,linRemark,linLoad,linService2;

    /**
     * Created during construction on the main thread, so its messages and posted Runnables run on
     * the main thread.
     */
    private final  MyHandler handler=new MyHandler(this);

    /**
     * Shown from onCreate and hidden once, by setAllView or by the error branch of postUI.
     * Whichever runs first sets it to null, which stops a second hide.
     */
    private   LoadingAnimManager<OrderDetail_Activity> loadingAnimManager;

    /**
     * Holds the Activity only through a WeakReference, so queued messages do not keep a finished
     * screen reachable. Messages that arrive after the Activity is collected are dropped.
     */
    private static class MyHandler extends Handler{
        @SuppressWarnings("WeakerAccess")
        private WeakReference<OrderDetail_Activity> mActivity;

        MyHandler(OrderDetail_Activity activity) {
            mActivity=new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mActivity.get()!=null){
                // Forwards the message to postUI, so all UI updates go through a single switch on
                // msg.what.
                mActivity.get().postUI(msg);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout throws OutOfMemoryError, the error is printed and creation
        // carries on.
        try{
            setContentView(R.layout.act_orderdetail);
        } catch (OutOfMemoryError error){
            error.printStackTrace();
        }
        loadingAnimManager=new LoadingAnimManager<>(this);
        // The loading animation starts before the request, so it covers the time until data or an
        // error arrives.
        loadingAnimManager.showAnim(true);
        orderCode=getIntent().getStringExtra("orderCode");
        state=getIntent().getIntExtra("state",0);
        mobile=getIntent().getStringExtra("mobile");
        // initViews runs before getOrderDetail, so the views exist by the time any response
        // message is handled.
        initViews();
        getOrderDetail();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack_orderdetail:
                finish();
                break;
            case R.id.lin_orderdetail_contactGuide://联系游客
                // Covers both a missing extra (null) and an empty number.
                if(mobile==null||mobile.length()==0){
                    MyTools.doToastShort(this, "该游客未留手机号码");
                }else{
                    Intent intentMobile = new Intent(Intent.ACTION_DIAL);
                    // This builds a dial URI of the form "tel:+<countryCode> <mobile>", for
                    // example "tel:+86 13800000000"; before the order detail has loaded (or when it
                    // failed) the country code is not known and the number is dialled as given.
                    Uri data = Uri.parse("tel:" + (userInfoRsp == null ? "" : "+"+userInfoRsp.getCountryCode()+" ") +mobile);
                    intentMobile.setData(data);
                    startActivity(intentMobile);
                }
                break;
            case R.id.lin_orderdetail_contactKefu://联系客服
                contactKefu();
                break;
            case R.id.tv_orderdetail_tousu://更改报价
                Intent intent=new Intent(OrderDetail_Activity.this,ChangePrice_Activity.class);
                // Opens the price-change screen with the loaded order code, amount and the other
                // user's nickname. Type is "refund" when the order status is 4 and "change"
                // otherwise. Request code 14 is the value onActivityResult checks before
                // reloading.
                intent.putExtra("orderCode",applyInfo.getOrderCode());
                intent.putExtra("type",applyInfo.getOrderStatus()==4?"refund":"change");
                intent.putExtra("totalFee",applyInfo.getAmount());
                intent.putExtra("otherName",userInfoRsp.getNickname());
                startActivityForResult(intent,14);
                break;
            case R.id.tv_orderdetail_comment:
                // Dispatch depends on the button's visible label, which setViews sets from
                // actionLabel. Changing either label string without changing this check would stop
                // the button from acting. The "评价" label and an empty label do nothing here.
                if(tvComment.getText().toString().equals("接单")){
                    showPop(1);
                }else if(tvComment.getText().toString().equals("确认退款")){
                    showPop(2);
                }
                break;
        }
    }

    /**
     * Compares the IM status's string form with "LOGINED". When it matches, a P2P chat opens at
     * once; otherwise doLogin logs in first and opens the chat only after login succeeds.
     */
    private void contactKefu() {
        StatusCode statusCode= NIMClient.getStatus();
        if(statusCode.toString().equals("LOGINED")){
            Log.w("hurry","云信用户登录状态："+statusCode.toString());
            NimUIKit.startChatting(OrderDetail_Activity.this, MyConstant.kefu_1, SessionTypeEnum.P2P, null,null);
        }else{
            doLogin(""+MyConstant.kefu_1);
        }

    }

    /**
     * 若未登录，重新登录
     */
    public  void doLogin(final String id){
        // Login credentials come from MyTools.loginInfo. Only onSuccess opens the chat with the
        // given id; failure and exception are only logged, so the user gets no feedback.
        RequestCallback<LoginInfo> callback=new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Log.w("hurry","从新登陆：onSuccess");
                NimUIKit.startChatting(OrderDetail_Activity.this, id, SessionTypeEnum.P2P, null,null);
            }
            @Override
            public void onFailed(int i) {
                Log.w("hurry","从新登陆：onFailed");
            }
            @Override
            public void onException(Throwable throwable) {
                Log.w("hurry","从新登陆：onException");
            }
        };

        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this))
                .setCallback(callback);
    }

    /**
     * 是否接单
     * @param type 1-接单  2-确认退款
     */
    private void showPop(final int type){
        // Builds the confirm popup from dialog_service_complete. Type 1 means accept and any other
        // value means refund, which decides both the prompt text and the request sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View _view = getLayoutInflater().inflate(R.layout.dialog_service_complete, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        // A transparent window background lets the layout's own shape show. The width is set after
        // show(), on the window's current attributes, to 280dp converted to pixels by
        // MyTools.dip2px.
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();  //获取dialog布局参数
        params.width = MyTools.dip2px(280, this);
        _dialog.getWindow().setAttributes(params);
        TextView tvTip=(TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail);
        tvTip.setText(type==1?"确认接单？":"确认退款给游客？");
        TextView tvCancel=(TextView) _view.findViewById(R.id.tvCancel_del_pic);
        TextView tvSure=(TextView) _view.findViewById(R.id.tvSure_del_pic);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showDialog(2) shows the shared ProgressDialog from onCreateDialog before the
                // request starts. postUI dismisses it when a success or error message comes back.
                showDialog(2);
                if(type==1){
                    sureOrders();
                }else{
                    sureRefund();
                }
                _dialog.dismiss();
            }
        });
    }

    /**
     * 接单
     */
    private void sureOrders(){
        // Accepts the order. The URL carries the order code from the loaded detail plus the
        // logged-in guide's id and token.
        String url=UrlTools.sure_orders+"?orderCode="+applyInfo.getOrderCode()+ MyTools.guideIdAndToken(this);
        Log.w("hurry","确认orderCode="+applyInfo.getOrderCode());
        // The request is enqueued on the application's shared OkHttp client, so both callbacks run
        // off the main thread and reach the UI only through handler messages.
        Request request=new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry","onFailure="+e.getMessage());
                // Every failure is sent as WHAT_SERVER_ERROR with a text in obj. postUI does not
                // read obj; it only dismisses the dialog and shows the placeholder.
                Message msg=new Message();
                msg.what=WHAT_SERVER_ERROR;
                msg.obj=e.getMessage();
                handler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in res for both logging and
                // parsing.
                String res=response.body().string();
                Log.w("hurry","onResponse="+res);
                try {
                    JSONObject object=new JSONObject(res);
                    // A code of 200 sends JIEDAN_SUCCESS; any other code forwards the server's
                    // "message". A missing "code" or "message" key throws JSONException, which is
                    // caught below.
                    if(object.getInt("code")==CODE_SUCCESS){
                        handler.sendEmptyMessage(JIEDAN_SUCCESS);
                    }else{
                        Message msg=new Message();
                        msg.what=WHAT_SERVER_ERROR;
                        msg.obj=object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg=new Message();
                    msg.what=WHAT_SERVER_ERROR;
                    msg.obj=e.getMessage();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 确认退款
     */
    private void sureRefund(){
        // Works like sureOrders but calls the sure_refund URL and reports success as
        // REFUNDDETAIL_REFUNDSUCCESS.
        String url=UrlTools.sure_refund+"?orderCode="+applyInfo.getOrderCode()+ MyTools.guideIdAndToken(this);
        Log.w("hurry","确认orderCode="+applyInfo.getOrderCode());
        Request request=new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry","onFailure="+e.getMessage());
                Message msg=new Message();
                msg.what=WHAT_SERVER_ERROR;
                msg.obj=e.getMessage();
                handler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res=response.body().string();
                Log.w("hurry","onResponse="+res);
                try {
                    JSONObject object=new JSONObject(res);
                    if(object.getInt("code")==CODE_SUCCESS){
                        // On success postUI dismisses the dialog, toasts, broadcasts and closes
                        // this screen.
                        handler.sendEmptyMessage(REFUNDDETAIL_REFUNDSUCCESS);
                    }else{
                        Message msg=new Message();
                        msg.what=WHAT_SERVER_ERROR;
                        msg.obj=object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg=new Message();
                    msg.what=WHAT_SERVER_ERROR;
                    msg.obj=e.getMessage();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 获取订单实体类
     */
    private void getOrderDetail(){
        // A fresh list on each call means the reload after a price change rebuilds the services
        // instead of appending to the old ones.
        servicesInfos=new ArrayList<>();
        // Uses the orderCode from the Intent rather than applyInfo, so it works before anything
        // has loaded.
        String _url= UrlTools.orders_detail+"?orderCode="+orderCode+ MyTools.guideIdAndToken(this);
        Log.w("hurry","orderCode="+orderCode);
        Request request=new Request.Builder().url(_url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry","onFailure："+e.getMessage());
                // Network failures send no obj, which is fine because postUI ignores it for this
                // code.
                handler.sendEmptyMessage(WHAT_SERVER_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res=response.body().string();
                Log.w("hurry","onResponse："+res);
                try {
                    JSONObject object=new JSONObject(res);
                    // Only code 200 goes on to parse "result". That object must hold the four
                    // objects and the "guideItemList" array; a missing key throws and falls to the
                    // catch.
                    if(object.getInt("code")==CODE_SUCCESS){
                        JSONObject objItem=object.getJSONObject("result");
                        JSONObject objApply=objItem.getJSONObject("orderApplyRsp");
                        // Each part is re-serialised with toString and mapped by Gson onto its
                        // model class.
                        applyInfo=new Gson().fromJson(objApply.toString(),OrderApply_Info.class);
                        // The server's status replaces the Intent's state, so the status steps and
                        // buttons follow the loaded order.
                        state=applyInfo.getOrderStatus();
                        JSONObject objPolicy=objItem.getJSONObject("guideDecorBriefRsp");
                        policyInfo=new Gson().fromJson(objPolicy.toString(),GuideDecorBriefRsp.class);
                        JSONObject objOrderCancel=objItem.getJSONObject("orderCancelBriefRsp");
                        orderCancelBriefRsp=new Gson().fromJson(objOrderCancel.toString(),OrderCancelBriefRsp.class);
                        JSONObject objOther=objItem.getJSONObject("userInfoRsp");
                        userInfoRsp =new Gson().fromJson(objOther.toString(),UserInfoRsp.class);
                        JSONArray arrayService=objItem.getJSONArray("guideItemList");
                        // Service items are parsed one at a time and added in array order. An
                        // empty array leaves the list empty.
                        for (int s=0;s<arrayService.length();s++){
                            JSONObject objService=arrayService.getJSONObject(s);
                            OrderService_Info serviceInfo=new Gson().fromJson(objService.toString(),OrderService_Info.class);
                            servicesInfos.add(serviceInfo);
                        }
                        Log.w("hurry","服务列表："+servicesInfos.size());
                        // Sent only after every field above is assigned, so setViews never sees a
                        // partly parsed order.
                        handler.sendEmptyMessage(ORDERDETAIL_DATAOK);
                    }else{
                        Message msg=new Message();
                        msg.what=WHAT_SERVER_ERROR;
                        msg.obj=object.getString("message");
                        handler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    // A missing key or malformed body lands here as a plain server error with no
                    // message.
                    handler.sendEmptyMessage(WHAT_SERVER_ERROR);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置界面数据
     */
    private void setAllView(){
        tvOrderCode.setText(applyInfo.getOrderCode());
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy.MM.dd");
        SimpleDateFormat sdf2=new SimpleDateFormat("MM.dd");
        // Start and end dates are epoch milliseconds, formatted with the default time zone. The
        // range reads "yyyy.MM.dd  -  MM.dd", so the year appears only on the start date.
        Date dt=new Date(applyInfo.getStartDate());
        Date dt2=new Date(applyInfo.getEndDate());
        String sTime=sdf.format(dt);
        String eTime=sdf2.format(dt2);
        tvTravelDate.setText(sTime+"  -  "+eTime);
        // For 2 adults and 1 child this shows "2成人  1儿童".
        tvPersons.setText(applyInfo.getAdultNum()+"成人  "+applyInfo.getChildrenNum()+"儿童");
        String remark=applyInfo.getRemark();
        // A null or empty remark hides both the remark row and its divider; otherwise the remark
        // text is shown.
        if(remark==null||remark.length()==0){
            linRemark.setVisibility(View.GONE);
            tvDivide.setVisibility(View.GONE);
        }else{
            tvRemark.setText(remark);
        }

        int policy=policyInfo.getPolicy();//导游设置的退款策略，1-标准，2-灵活，3-严格
        // Any policy value other than 1, 2 or 3 leaves the label empty.
        String _policy="";
        if(policy==1){
            _policy="标准";
        }else if(policy==2){
            _policy="灵活";
        }else if(policy==3){
            _policy="严格";
        }
        tvRefundType.setText(_policy);
        // Each "&" in the server's descriptions becomes a line break, so "a&b" shows as two lines.
        // "&" has no special meaning in a regex, so replaceAll matches it literally.
        tvFeeEx.setText(policyInfo.getPriceDesc().replaceAll("&","\n"));
        tvRefund.setText(policyInfo.getPolicyDesc().replaceAll("&","\n"));
        //设置服务子项的内容
        OrderService_Info info=servicesInfos.get(0);
        int _type=info.getItemType();//1-接送机包车 2-接送机徒步 3-陪玩包车 4-陪玩徒步 5-其他玩法
        // Types 1 and 2 use the airport block. Every other type uses linService2, which has its
        // own layout.
        if(_type==1||_type==2){//接送机
            linPlaneParent.setVisibility(View.VISIBLE);
            // airportType 1 means pick-up; any other value means drop-off.
            tvType.setText(info.getAirportType()==1?"接机":"送机");
            tvAirport.setText(info.getPickPlace());
            String code=applyInfo.getFlightNo();
            // An empty or null flight number shows "空".
            tvFlightNo.setText(TextUtils.isEmpty(code)?"空":code);
            if(_type==1){//接送机包车
                tvContent.setText("接送机包车");
                tvCar.setText(info.getItemModel()+"  "+info.getItemSit()+"座");
            }else{
                tvContent.setText("接送机徒步");
                linCarParent.setVisibility(View.GONE);
            }
        }else{
            linService2.setVisibility(View.VISIBLE);
            double price=info.getItemFee();
            if(info.getItemType()==3){
                tvService2Car.setText(info.getItemModel()+info.getItemSit()+"座");
                tvContent.setText("陪玩包车");
                // Shows the unit fee and day count. A fee of 300.0 over 2 days reads "300.0 x2",
                // because a double concatenates with its decimal part.
                tvService2TotalFee.setText(price+" x"+info.getOtherDay());
            }else if(info.getItemType()==4){
                tvContent.setText("陪玩徒步");
                linService2Car.setVisibility(View.GONE);
                tvService2TotalFee.setText(price+" x"+info.getOtherDay());
            }else if(info.getItemType()==5){
                tvContent.setText(info.getOtherPlay());
                linService2Car.setVisibility(View.GONE);
                // Type 5 shows the fee alone, with no day multiplier.
                tvService2TotalFee.setText(price+"");
            }
            tvService2Days.setText(info.getOtherDay()+"天");
        }

        //超时时间
        long expireDate=applyInfo.getExpireDate();
        // The expiry time is only logged here, together with the current time and the remaining
        // milliseconds.
        Log.w("hurry","超时时间："+expireDate+"  当前时间："+System.currentTimeMillis()+
                "  剩余时间："+(expireDate-System.currentTimeMillis()));

        // Hides the loading animation once the first full render is done. Setting the manager to
        // null stops a later reload or error from touching it again.
        if(loadingAnimManager!=null){
            loadingAnimManager.showAnim(false);
            loadingAnimManager=null;
        }

    }

    /**
     * Sets the total fee and button visibility from state, picks actionLabel, then runs changeUI
     * and setAllView in that order.
     */
    private void setViews(){
        tvTotalFee.setText("￥"+applyInfo.getTotalFee());
        // actionLabel stays empty for statuses 0, 2, 5 and 6. The button is hidden in those states,
        // and an empty label matches no action in onClick.
        if(state==0){//未付款
            tvComment.setVisibility(View.GONE);
            tvChangePrice.setVisibility(View.GONE);
        }else if(state==1){//待接单
            tvComment.setVisibility(View.VISIBLE);
            tvChangePrice.setVisibility(View.GONE);
            actionLabel="接单";

        }else if(state==2){//待确认
            tvComment.setVisibility(View.GONE);
            tvChangePrice.setVisibility(View.GONE);
        }
        else if(state==3){//待评价
            // Status 3 sets the "评价" label but hides the button, so the label never reaches
            // onClick.
            actionLabel="评价";
            tvComment.setVisibility(View.GONE);
            tvChangePrice.setVisibility(View.GONE);
        }
        else if(state==4){//申请退款（待退款）
            tvComment.setVisibility(View.VISIBLE);
            tvChangePrice.setVisibility(View.VISIBLE);
            actionLabel="确认退款";
        }
        else if(state==5){//完成
            tvComment.setVisibility(View.GONE);
            tvChangePrice.setVisibility(View.GONE);
        }
        else if(state==6){
            tvComment.setVisibility(View.GONE);
            tvChangePrice.setVisibility(View.GONE);
        }

        // The button text set here is the exact string onClick matches, so the two must be changed
        // together.
        tvComment.setText(actionLabel);
        // changeUI runs after the visibility choices above, so its status 4 and 6 branches can
        // override them. setAllView runs last and hides the loading animation.
        changeUI();
        setAllView();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w("hurry","改价返回");
        // Any return with request code 14 reloads the detail, whatever the resultCode. The loading
        // animation was already cleared, so the reload happens without it.
        if(requestCode==14){
            Log.w("hurry","改价返回2");
            // The 200 ms delay is posted on the handler, so onDestroy's removeCallbacksAndMessages
            // cancels it if the screen closes first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getOrderDetail();
                }
            },200);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据订单状态改变界面UI
     */
    private void changeUI(){
        // Draws a four-step progress row. Reached steps get store_step_ok and blue_main; pending
        // steps get store_step and blue_shen.
        switch (state){
            case 0:
                tvOne.setText("待付款");
                tvTwo.setText("待接单");
                tvThree.setText("待确认");
                tvFore.setText("已完成");
                tvTwo.setTextColor(getResources().getColor(R.color.blue_shen));
                tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
                tvFore.setTextColor(getResources().getColor(R.color.blue_shen));
                ivFore.setImageResource(R.drawable.store_step);
                ivTwo.setImageResource(R.drawable.store_step);
                ivThree.setImageResource(R.drawable.store_step);
                break;
            case 1:
                tvOne.setText("已付款");
                tvTwo.setText("待接单");
                tvThree.setText("待确认");
                tvFore.setText("已完成");
                tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
                tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
                tvFore.setTextColor(getResources().getColor(R.color.blue_shen));
                ivFore.setImageResource(R.drawable.store_step);
                ivTwo.setImageResource(R.drawable.store_step_ok);
                ivThree.setImageResource(R.drawable.store_step);
                break;
            case 2:
                //时间跟当前时间比较，若到时间则变色
                long _now=System.currentTimeMillis();
                // Both times are cut to whole seconds before subtracting. For a start of 5,000,900
                // ms and a now of 5,000,100 ms this gives 5000 − 5000 = 0, so the step is marked
                // reached even though 800 ms remain.
                long secondsToStart=applyInfo.getStartDate()/1000-_now/1000;
                if(secondsToStart<=0){
                    ivThree.setImageResource(R.drawable.store_step_ok);
                    tvThree.setTextColor(getResources().getColor(R.color.blue_main));
                }else{
                    ivThree.setImageResource(R.drawable.store_step);
                    tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
                }

                Log.w("hurry","是否出发："+(applyInfo.getStartDate()-_now));
                tvOne.setText("已付款");
                tvTwo.setText("已接单");
                tvThree.setText("待确认");
                tvFore.setText("已完成");


                tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
                tvFore.setTextColor(getResources().getColor(R.color.blue_shen));

                ivTwo.setImageResource(R.drawable.store_step_ok);
                ivFore.setImageResource(R.drawable.store_step);
                break;
            case 3:
                tvOne.setText("已付款");
                tvTwo.setText("已接单");
                tvThree.setText("已确认");
                tvFore.setText("已完成");
                tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
                tvThree.setTextColor(getResources().getColor(R.color.blue_main));
                tvFore.setTextColor(getResources().getColor(R.color.blue_main));

                ivFore.setImageResource(R.drawable.store_step_ok);
                ivTwo.setImageResource(R.drawable.store_step_ok);
                ivThree.setImageResource(R.drawable.store_step_ok);
                break;
            case 4:
                // Refund orders hide the progress row and show the refund label, the actual refund
                // amount and the reason.
                tvStateRefund.setVisibility(View.VISIBLE);
                tvCancelFee.setVisibility(View.VISIBLE);
                tvCancelFee.setText("退款金额： ￥"+orderCancelBriefRsp.getActualRefundAmount());
                linState.setVisibility(View.GONE);

                // Cancel status 0 keeps both the action and change-price buttons visible. Status 1
                // hides the action button. Any other status shows only the amount.
                if(orderCancelBriefRsp.getCancelStatus()==0){//未操作退款
                    tvComment.setVisibility(View.VISIBLE);
                    tvChangePrice.setVisibility(View.VISIBLE);

                    tvCloseReason.setVisibility(View.VISIBLE);
                    String _reason="";
                    String _remark="";
                    // A null or empty reason or remark becomes "", so the line reads "退款原因："
                    // followed by the reason, a space and the remark.
                    if(orderCancelBriefRsp.getCancelReason()==null||orderCancelBriefRsp.getCancelReason().length()==0){

                    }else{
                        _reason=orderCancelBriefRsp.getCancelReason();
                    }
                    if(orderCancelBriefRsp.getRemark()==null||orderCancelBriefRsp.getRemark().length()==0){

                    }else{
                        _remark=orderCancelBriefRsp.getRemark();
                    }
                    tvCloseReason.setText("退款原因："+_reason+" "+_remark);
                } else if(orderCancelBriefRsp.getCancelStatus()==1){//1-确认退款
                    tvComment.setVisibility(View.GONE);
                    tvCloseReason.setVisibility(View.VISIBLE);
                    String _reason="";
                    String _remark="";
                    if(orderCancelBriefRsp.getCancelReason()==null||orderCancelBriefRsp.getCancelReason().length()==0){

                    }else{
                        _reason=orderCancelBriefRsp.getCancelReason();
                    }
                    if(orderCancelBriefRsp.getRemark()==null||orderCancelBriefRsp.getRemark().length()==0){

                    }else{
                        _remark=orderCancelBriefRsp.getRemark();
                    }
                    tvCloseReason.setText("退款原因："+_reason+" "+_remark);
                }
                break;
            case 5:
                tvOne.setText("已付款");
                tvTwo.setText("已接单");
                tvThree.setText("已确认");
                tvFore.setText("已完成");
                tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
                tvThree.setTextColor(getResources().getColor(R.color.blue_main));
                tvFore.setTextColor(getResources().getColor(R.color.blue_main));

                ivFore.setImageResource(R.drawable.store_step_ok);
                ivTwo.setImageResource(R.drawable.store_step_ok);
                ivThree.setImageResource(R.drawable.store_step_ok);
                break;
            case 6:
                // Cancelled orders hide the progress row and the action button and show the reason
                // and remark without a prefix.
                tvStateCancel.setVisibility(View.VISIBLE);
                linState.setVisibility(View.GONE);

                tvComment.setVisibility(View.GONE);
                tvCloseReason.setVisibility(View.VISIBLE);
                String _reason="";
                String _remark="";
                if(orderCancelBriefRsp.getCancelReason()==null||orderCancelBriefRsp.getCancelReason().length()==0){

                }else{
                    _reason=orderCancelBriefRsp.getCancelReason();
                }
                if(orderCancelBriefRsp.getRemark()==null||orderCancelBriefRsp.getRemark().length()==0){

                }else{
                    _remark=orderCancelBriefRsp.getRemark();
                }
                tvCloseReason.setText(_reason+" "+_remark);
                break;
            // Any other status leaves the step row as the layout defines it.
            default:
                break;
        }
    }

    /**
     * 初始化控件，控件监听
     */
    private void initViews(){
        // Must run after setContentView. Every clickable view registers this Activity, so all taps
        // go through onClick.
        linService2 = (LinearLayout) findViewById(R.id.lin_submitOrder_service2);
        linService2Car = (LinearLayout) findViewById(R.id.lin_service2_car);
        tvService2Car= (TextView) findViewById(R.id.tv_service2_car);
        tvService2Days = (TextView) findViewById(R.id.tv_service2_days);
        tvService2TotalFee = (TextView) findViewById(R.id.tv_service2_totalFee);

        linLoad = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvDivide = (TextView) findViewById(R.id.tvDivide_orderdetail_remark);
        linRemark = (LinearLayout) findViewById(R.id.lin_orderdetail_remark);
        linPlaneParent= (LinearLayout) findViewById(R.id.lin_orderdetail_planeParent);
        linCarParent= (LinearLayout) findViewById(R.id.lin_orderdetail_carParent);
        tvContent= (TextView) findViewById(R.id.tv_orderdetail_content);
        tvType= (TextView) findViewById(R.id.tv_orderdetail_type);
        tvAirport= (TextView) findViewById(R.id.tv_orderdetail_airport);
        tvCar= (TextView) findViewById(R.id.tv_orderdetail_car);
        tvFlightNo= (TextView) findViewById(R.id.tv_orderdetail_flightNo);

        tvCancelFee= (TextView) findViewById(R.id.tvState_orderdetail_cancelFee);
        tvStateRefund= (TextView) findViewById(R.id.tvState_orderDetail_refund);
        tvCloseReason= (TextView) findViewById(R.id.tvState_orderdetail_closeReason);
        linState= (LinearLayout) findViewById(R.id.linState_orderdetail);
        tvChangePrice= (TextView) findViewById(R.id.tv_orderdetail_tousu);
        tvTimeDownPay= (TextView) findViewById(R.id.tvTimedown_orderdetail_pay);
        tvOrderCode= (TextView) findViewById(R.id.tv_orderdetail_orderCode);
        tvTravelDate= (TextView) findViewById(R.id.tv_orderdetail_travelDate);
        tvPersons= (TextView) findViewById(R.id.tv_orderdetail_persons);
        tvRemark= (TextView) findViewById(R.id.tv_orderdetail_remark);
        tvRefundType= (TextView) findViewById(R.id.tv_orderdetail_refundType);
        tvRefund= (TextView) findViewById(R.id.tv_orderdetail_refund);
        tvFeeEx= (TextView) findViewById(R.id.tv_orderdetail_feeEx);

        tvOne= (TextView) findViewById(R.id.tvState_orderdetail_one);
        tvTwo= (TextView) findViewById(R.id.tvState_orderdetail_two);
        tvThree= (TextView) findViewById(R.id.tvState_orderdetail_three);
        tvFore= (TextView) findViewById(R.id.tvState_orderdetail_fore);
        ivTwo= (ImageView) findViewById(R.id.ivState_orderdetail_two);
        ivThree= (ImageView) findViewById(R.id.ivState_orderdetail_three);
        ivFore= (ImageView) findViewById(R.id.ivState_orderdetail_fore);
        tvStateCancel= (TextView) findViewById(R.id.tvState_orderdetail_cancel);

        tvTotalFee= (TextView) findViewById(R.id.tv_orderdetail_totalFee);
        tvComment= (TextView) findViewById(R.id.tv_orderdetail_comment);

        // Back, action button, customer-service row, contact row and change-price button share one
        // listener.
        findViewById(R.id.ivBack_orderdetail).setOnClickListener(this);
        tvComment.setOnClickListener(this);
        findViewById(R.id.lin_orderdetail_contactKefu).setOnClickListener(this);
        findViewById(R.id.lin_orderdetail_contactGuide).setOnClickListener(this);
        tvChangePrice.setOnClickListener(this);
    }

    /**
     * 数据返回，UI变化
     * @param msg
     */
    private void postUI(Message msg){
        // Runs on the main thread because MyHandler was created there, which makes view updates
        // here allowed.
        switch (msg.what){
            case ORDERDETAIL_DATAOK:
                setViews();
                break;
            case WHAT_SERVER_ERROR:
                // dialog stays null until showDialog has run once, as on a failed first load,
                // hence the check.
                if(dialog!=null){
                    dialog.dismiss();
                }
                // Any error, including a failed accept or refund, shows the load placeholder and
                // clears the loading animation.
                linLoad.setVisibility(View.VISIBLE);
                if(loadingAnimManager!=null){
                    loadingAnimManager.showAnim(false);
                    loadingAnimManager=null;
                }
                break;
            case REFUNDDETAIL_REFUNDSUCCESS:
                // These success codes follow showDialog(2) in showPop, so by this point
                // onCreateDialog has created the dialog.
                dialog.dismiss();
                MyTools.doToastLong(this,"退款成功！");
                // Broadcasts the "guide_change_price" action so that receivers registered for it
                // can refresh, then closes this screen.
                sendBroadcast(new Intent("guide_change_price"));
                this.finish();
                break;
            case JIEDAN_SUCCESS:
                dialog.dismiss();
                MyTools.doToastLong(this,"接单成功！");
                sendBroadcast(new Intent("guide_change_price"));
                this.finish();
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // One ProgressDialog is created lazily and reused for any id. It cannot be cancelled, so
        // the user waits for the request to finish.
        if(dialog==null){
            dialog=new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage("正在提交..");

        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports pause and resume to MobclickAgent in pairs, as its session counting expects.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages and the delayed reload, so nothing calls postUI or getOrderDetail
        // after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Lists every service item. Types 3 and 4 multiply the fee by the days, so 200.0 over 3 days
     * shows "￥600.0"; types 1, 2 and 5 show the fee as is.
     */
    class ServiceAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return servicesInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return servicesInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            ServiceHolder holder;
            // A fresh row is inflated only when no recycled view is given; otherwise the
            // ServiceHolder stored in its tag is reused.
            if(cv==null){
                cv=getLayoutInflater().inflate(R.layout.item_submitorder_services,null);
                holder=new ServiceHolder(cv);
                cv.setTag(holder);
            }else{
                holder= (ServiceHolder) cv.getTag();
            }
            OrderService_Info _info=servicesInfos.get(position);
            int type=_info.getItemType();//1-接送机包车 2-接送机徒步 3-陪玩包车 4-陪玩徒步 5-其他玩法
            String _type="";
            String desc="";
            double _price=servicesInfos.get(position).getItemFee();
            if(type==1){
                _type="接送机包车";
                desc=_info.getItemModel()+"("+_info.getItemSit()+"座)";
            }else if(type==2){
                _type="接送机徒步";
            }else if(type==3){
                _price=_price*servicesInfos.get(position).getOtherDay();
                _type="陪玩包车";
                desc=_info.getItemModel()+"("+_info.getItemSit()+"座) "+_info.getOtherDay()+"天";
            }else if(type==4){
                _price=_price*servicesInfos.get(position).getOtherDay();
                _type="陪玩徒步";
                desc=_info.getOtherDay()+"天";
            }else if(type==5){
                // Type 5 uses the item's own play text as its title and shows only its day count.
                _type=servicesInfos.get(position).getOtherPlay();
                desc=servicesInfos.get(position).getOtherDay()+"天";
            }
            holder.tvDesc.setText(desc);
            holder.tvType.setText(_type);
            holder.tvPrice.setText("￥"+_price+"");

            return cv;
        }
    }

    /**
     * Caches a row's three text views so recycled rows skip findViewById.
     */
    private static class ServiceHolder {
        TextView tvType,tvPrice,tvDesc;

        ServiceHolder(View view){
            tvType = (TextView) view.findViewById(R.id.tvItem_submitorder_service_type);
            tvPrice = (TextView) view.findViewById(R.id.tvItem_submitorder_service_price);
            tvDesc = (TextView) view.findViewById(R.id.tvItem_submitorder_service_desc);
        }
    }


}
