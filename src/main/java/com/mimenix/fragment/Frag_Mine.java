/*
 * Shows the user's profile screen: a nickname and avatar read from shared preferences, a balance
 * fetched from the server, and a grid menu that opens other screens. Every onResume reloads the
 * profile fields and requests the balance. Tapping the withdraw label requests the account state,
 * and the reply opens pay-password setup, binding or the cash screen. Both requests run on OkHttp
 * callbacks, which only post messages to a static Handler; the Handler forwards them to postUI
 * while the fragment and its activity still exist. The balance field is shared: the balance
 * callback writes it, and postUI stores it and passes it to the cash screen.
 */
package com.mimenix.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.GridMine_Adapter;
import com.mimenix.fragment.mine.AboutUs_Activity;
import com.mimenix.fragment.mine.Bind_Activity;
import com.mimenix.fragment.mine.Cash_Activity;
import com.mimenix.fragment.mine.ContactService_Activity;
import com.mimenix.fragment.mine.GuideDetailInfo_Activity;
import com.mimenix.fragment.mine.InvitationCode_Activity;
import com.mimenix.fragment.mine.PaypwdSetting_Activity;
import com.mimenix.fragment.mine.Setting_Activity;
import com.mimenix.fragment.mine.TransactionDetail_Activity;
import com.mimenix.fragment.mine.UserSetting_Activity;
import com.mimenix.login_regist.LoginMain_Activity;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles both view clicks on the header labels and item clicks on the grid, so both
 * switch on what was tapped.
 */
public class Frag_Mine extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView tvLogin, tvBalance;
    private ImageView ivIcon;
    private View mView;
    /**
     * Assigned in onCreateView; onResume and postUI read it, so they need onCreateView to have run
     * first.
     */
    private SharedPreferences shared = null;
    /**
     * Holds the placeholder text when no nickname is saved, and onClick compares against that
     * exact text to decide whether the user is logged in.
     */
    private String nickname = "";               //用户名
    private String userIcon = "";               //用户头像
    /**
     * Written by the balance callback, then read when the balance is displayed and when the cash
     * screen is opened.
     */
    private double balance = 0;                 // 余额

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout's layout_* attributes are not resolved
        // against the container.
        mView = inflater.inflate(R.layout.frag_mine, null);
        shared = getActivity().getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);
        // Must run after mView is set, because every view lookup goes through mView.
        initViews();
        return mView;
    }

    @Override
    public void onResume() {
        Log.w("hurry", "onResume");
        super.onResume();
        // Re-read on every resume, so a nickname saved by the login or settings screens shows when
        // the user comes back.
        nickname = shared.getString("nickname", "点击登录");
        tvLogin.setText(nickname);
        userIcon = shared.getString("avatar", "");

        // An empty avatar string skips the network load and shows the bundled icon directly.
        if (userIcon.length() > 0) {
            Log.w("hurry", "有头像：" + userIcon);
            // The bundled icon also covers the time while loading and any failed load.
            Picasso.with(getActivity())
                    .load(userIcon)
                    .placeholder(R.drawable.mine_icon)
                    .error(R.drawable.mine_icon)
                    .into(ivIcon);
        } else {
            ivIcon.setImageResource(R.drawable.mine_icon);
        }

        // The result arrives asynchronously; the label is updated later in postUI.
        getBalance();
    }

    private void initViews() {
        tvBalance = (TextView) mView.findViewById(R.id.tvMine_money);
        TextView tvTixian = (TextView) mView.findViewById(R.id.tvMine_tixian);
        TextView tvTransactionDetail = (TextView) mView.findViewById(R.id.tvMine_transactionDetail);
        ivIcon = (ImageView) mView.findViewById(R.id.ivMine_icon);
        tvLogin = (TextView) mView.findViewById(R.id.tvMine_login);
        GridView gridMenu = (GridView) mView.findViewById(R.id.grid_mine_grid);
        // The adapter is attached only when an activity exists, but the item listener is set
        // either way.
        if (getActivity() != null) {
            gridMenu.setAdapter(new GridMine_Adapter(getActivity()));
        }

        gridMenu.setOnItemClickListener(this);

        tvLogin.setOnClickListener(this);
        ivIcon.setOnClickListener(this);
        tvTixian.setOnClickListener(this);
        tvTransactionDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch builds an Intent or toast from the activity, so nothing is done without
        // one.
        if (getActivity() == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.ivMine_icon:          // 头像
                // Example: with no saved nickname, onResume set nickname to the placeholder, so
                // this goes to the toast and login branch.
                if (!nickname.equals("点击登录")) {
                    tvLogin.setText(nickname);
                    Intent intent = new Intent(getActivity(), UserSetting_Activity.class);
                    intent.putExtra("name", nickname);
                    intent.putExtra("icon", userIcon);
                    startActivity(intent);
                } else {
                    MyTools.doToastShort(getActivity(), "请先登录！");
                    Intent loginIntent = new Intent(getActivity(), LoginMain_Activity.class);
                    // Tells the login screen it was opened from this screen.
                    loginIntent.putExtra("type", "mine");
                    startActivity(loginIntent);
                }

                break;

            case R.id.tvMine_login:             // 登录
                // Checks the label's current text rather than the field; both hold the same value
                // after onResume.
                if (tvLogin.getText().toString().equals("点击登录")) {
                    Intent loginIntent = new Intent(getActivity(), LoginMain_Activity.class);
                    loginIntent.putExtra("type", "mine");
                    startActivity(loginIntent);
                }
                break;

            case R.id.tvMine_tixian:            // 提现
                // Withdraw does not open a screen directly; the account-state reply decides which
                // one.
                getAccountState();
                break;

            case R.id.tvMine_transactionDetail:         // 交易明细
                Intent intent = new Intent(getActivity(), TransactionDetail_Activity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取账户状态信息
     */
    private void getAccountState() {
        // The URL is the base endpoint with the user id and token string from MyTools appended.
        Request request = new Request.Builder()
                .url(UrlTools.get_account_state
                        + MyTools.userIdAndToken2(getActivity()))
                .build();
        ((MyApplication) getActivity().getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                handler.sendEmptyMessage(ACCOUNT_STATE_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string, which is both logged and parsed.
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // Example: {"code":200,"result":{"accountStatus":1,"isBind":1}} sends
                    // ACCOUNT_STATE_SUCCESS with obj set to the result's JSON text. Any other code
                    // sends the server's message text instead.
                    if (object.getInt("code") == 200) {
                        JSONObject objResult = object.getJSONObject("result");
                        Message msg = new Message();
                        msg.what = ACCOUNT_STATE_SUCCESS;
                        msg.obj = objResult.toString();
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = ACCOUNT_STATE_FAIL;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // No obj is attached here, so postUI falls back to the generic network
                    // message.
                    handler.sendEmptyMessage(ACCOUNT_STATE_FAIL);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取当前账户的余额
     */
    private void getBalance() {
        Request request = new Request.Builder()
                .url(UrlTools.get_balance
                        + MyTools.userIdAndToken2(getActivity()))
                .build();
        ((MyApplication) getActivity().getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                handler.sendEmptyMessage(BALANCE_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("code") == 200) {
                        JSONObject objResult = object.getJSONObject("result");
                        // The field is set before the success message is sent, so postUI reads the
                        // new value. The key is read as "banlance".
                        balance = objResult.getDouble("banlance");
                        handler.sendEmptyMessage(BALANCE_SUCCESS);
                    } else {
                        Message msg = new Message();
                        msg.what = BALANCE_FAIL;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // Sends no obj, so the generic balance-failure text is shown.
                    handler.sendEmptyMessage(BALANCE_FAIL);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The grid position is used directly as the menu index.
        startActivity(position);
    }

    private void startActivity(int position) {
        if (getActivity() == null) {
            return;
        }
        // Positions 0 through 4 each open one screen; any other position does nothing.
        switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), GuideDetailInfo_Activity.class));
                break;

            case 1:                 // 邀请码
                startActivity(new Intent(getActivity(), InvitationCode_Activity.class));
                break;

            case 2:                 // 关于我们
                startActivity(new Intent(getActivity(), AboutUs_Activity.class));
                break;

            case 3:                 // 联系客服
                startActivity(new Intent(getActivity(), ContactService_Activity.class));
                break;

            case 4:                 // 设置
                startActivity(new Intent(getActivity(), Setting_Activity.class));
                break;

        }
    }


    /**
     * Arbitrary but distinct message codes, used only to tell the four results apart in postUI.
     */
    private static final int ACCOUNT_STATE_SUCCESS = 0x0031;
    private static final int ACCOUNT_STATE_FAIL = 0x0093;
    private static final int BALANCE_SUCCESS = 0x0208;
    private static final int BALANCE_FAIL = 0x0212;

    /**
     * 弹出Pop
     */
    private void showPop(Context context, String text) {
        // Returns without showing anything when there is no context to build the dialog from.
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_service_complete, null);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        // Not cancelable and its cancel button hidden, so the sure button is the only way to close
        // it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // The width is set after show(), as 280 dp converted to pixels for the current screen.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, context);
        dialog.getWindow().setAttributes(params);

        TextView tvTip = (TextView) dialogView.findViewById(R.id.tvTip_dialog_orderDetail);
        tvTip.setText(text);

        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel_del_pic);
        tvCancel.setVisibility(View.GONE);

        TextView tvSure = (TextView) dialogView.findViewById(R.id.tvSure_del_pic);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


    }

    /**
     * post到UI
     */
    private void postUI(Message msg) {
        // Runs on the handler's looper, fed by the network callbacks through MyHandler.
        switch (msg.what) {
            case ACCOUNT_STATE_SUCCESS:
                // 判断状态
                String json = msg.obj.toString();
                try {
                    JSONObject object = new JSONObject(json);
                    int accountStatus = object.getInt("accountStatus");
                    int isBind = object.getInt("isBind");
                    // Routing: accountStatus 0 opens pay-password setup; 1 with isBind 0 opens
                    // binding; 1 with isBind 1 opens cash. Any other combination, such as
                    // accountStatus 2, opens nothing.
                    if (accountStatus == 0) {                // 未设置支付密码
                        startActivity(new Intent(getActivity(), PaypwdSetting_Activity.class));
                    } else if (accountStatus == 1 && isBind == 0) {         // 未绑定
                        startActivity(new Intent(getActivity(), Bind_Activity.class));
                    } else if (accountStatus == 1 && isBind == 1) {         // 已设置支付密码 且 已绑定
                        Intent intent = new Intent(getActivity(), Cash_Activity.class);
                        // Passes the last fetched balance, which is still 0 if no balance reply
                        // has arrived yet.
                        intent.putExtra("balance", balance);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case ACCOUNT_STATE_FAIL:
                // A null obj means a network or parse failure, so a generic network message is
                // shown instead of server text.
                showPop(getActivity(), msg.obj == null ? "请检查网络后重试" : msg.obj.toString());
                break;

            case BALANCE_SUCCESS:
                // Example: a balance of 12.5 is saved as the string "12.5", and the label shows
                // "￥12.5".
                shared.edit().putString("balance", balance + "").apply();
                tvBalance.setText("￥" + balance);
                break;

            case BALANCE_FAIL:
                showPop(getActivity(), msg.obj == null ? "获取现金账户信息失败, 请检查网络后重试" : msg.obj.toString());
                break;
        }
    }


    /**
     * Created with this fragment and shared by both network callbacks.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, so no postUI runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static with a weak reference, so queued messages do not keep the fragment reachable.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Frag_Mine> mFrag;

        MyHandler(Frag_Mine frag) {
            mFrag = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both checks are needed: the fragment may have been collected, or it may be detached
            // with no activity.
            if (mFrag.get() != null && mFrag.get().getActivity() != null) {
                mFrag.get().postUI(msg);
            }
        }
    }
}
