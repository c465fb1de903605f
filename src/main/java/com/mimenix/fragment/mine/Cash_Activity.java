/*
 * Withdraws wallet balance to a bound account. On start it fetches the user's bound accounts and
 * the withdrawal fee rate, lists the accounts with the first one preselected, and checks the typed
 * amount on every edit against the 1-yuan minimum and the current balance. Confirming opens a
 * six-digit pay-password dialog; on the sixth digit its watcher shows a progress dialog and sends
 * the withdrawal request. Both OkHttp callbacks run off the main thread and pass their outcome to
 * MyHandler as messages, and postUI then updates the balance, dialogs and list on the main thread.
 * The balance is shared through the string preference "balance", which onResume reads back.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.RecyclerCash_Adapter;
import com.mimenix.info.AccountList_Info;
import com.mimenix.login_regist.RegisterOrForget_Activity;
import com.mimenix.tools.KeybordListenerTools;
import com.mimenix.tools.LoadingAnimManager;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cash_Activity extends Activity implements View.OnClickListener, KeybordListenerTools.IKeyBoardVisibleListener {

    /**
     * Withdrawal amount that doCash sends; initParams sets it from the input, and the cash-all
     * button sets it to the whole balance.
     */
    private double amount = 0;
    /**
     * Bind id of the account flagged as selected when the user confirms; 0 when no account is
     * flagged.
     */
    private int bindId = 0;
    private EditText etPrice;
    private Button btnSure;
    private ProgressDialog dialog = null;
    private Dialog cashDialog = null;
    private TextView tv1, tv2, tv3, tv4, tv5, tv6;
    /**
     * Starts from the intent extra, is replaced by the stored preference in onResume, and is
     * reduced after each successful withdrawal.
     */
    private double balance = 0.0;
    /**
     * Fee fraction used until getAccountList replaces it with the server's withdrawRate; 0.008
     * stands for 0.8%.
     */
    private double withdrawRate = 0.008;
    private TextView tvToast, tvOutToust, tvBalance;
    private LinearLayout linInputCash;
    private TextView tvCashAll;
    private SharedPreferences shared = null;
    private NestedScrollView scrollView;
    private LoadingAnimManager<Cash_Activity> animManager;
    private RecyclerView recyclerView;
    private List<AccountList_Info> mInfos;
    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and postUI runs there.
     */
    private final MyHandler handler = new MyHandler(this);
    boolean returnMine = false;
    /**
     * Fee rounded to cents with a floor of 0.1; CashWatcher computes it and the password dialog
     * shows it.
     */
    private double mServiceFee = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_cash);

        new KeybordListenerTools().addOnSoftKeyBoardVisibleListener(this, this);

        // Only the exact extra value mine sets returnMine; a missing extra leaves it false.
        String ret = getIntent().getStringExtra("return");
        if (!TextUtils.isEmpty(ret) && ret.equals("mine")) {
            returnMine = true;
        }
        shared = getSharedPreferences("shared_iqdod", MODE_PRIVATE);
        initView();

        // Read after initView; onResume runs next and overrides it with the stored balance if one
        // was saved.
        balance = getIntent().getDoubleExtra("balance", 0.0);

        // The loading animation stays up until postUI handles either result of getAccountList.
        animManager = new LoadingAnimManager<>(this);
        animManager.showAnim(true);
        getAccountList();
    }

    @Override
    public void onSoftKeyBoardVisible(boolean visible, int windowBottom) {
        // Scrolls up by 65dp when the keyboard opens and back by the same amount when it closes,
        // so the two offsets cancel out.
        if (visible) {
            scrollView.smoothScrollBy(0, MyTools.dip2px(65, this));
        } else {
            scrollView.smoothScrollBy(0, -MyTools.dip2px(65, this));
        }
    }

    protected void onResume() {
        super.onResume();
        // Analytics resume is reported only above API level 20.
        if (Build.VERSION.SDK_INT > 20) {
            MobclickAgent.onResume(this);
        }
        // A balance saved by postUI after a withdrawal wins over the intent extra; the stored
        // string is parsed with Double.valueOf.
        String savedBalance = shared.getString("balance", "");
        if (!TextUtils.isEmpty(savedBalance)) {
            balance = Double.valueOf(savedBalance);
        }
        tvBalance.setText("当前零钱余额" + balance + "元");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_cash:
                finish();
                break;
            case R.id.tv_cash_add:
                startActivity(new Intent(Cash_Activity.this, Bind_Activity.class));
                break;
            case R.id.tv_cash_cashAll:
                // Filling the field triggers CashWatcher, which checks the whole balance and
                // computes its fee the same way as for typed input.
                if (balance > 0) {
                    bindId = getBindId();
                    amount = balance;
                    etPrice.setText("" + amount);
                } else
                    MyTools.doToastShort(this, "余额为0");
                break;
            case R.id.btnSure_cash:
                // The selected account is read at confirm time from the flags in mInfos, not when
                // the list loads.
                bindId = getBindId();
                if (initParams())
                    showCashPop(amount);
                break;
        }

    }

    /**
     * Scans mInfos in order and returns the bindId of the first entry flagged as selected;
     * getAccountList flags only the first entry, and 0 comes back when none is flagged or the list
     * is empty.
     */
    private int getBindId() {
        int bindId;
        for (int i = 0; i < mInfos.size(); i++) {
            if (mInfos.get(i).isSelect()) {
                bindId = mInfos.get(i).getBindId();
                return bindId;
            }
        }
        bindId = 0;
        return bindId;
    }

    /**
     * Parses the input into amount and rejects values under 1 with a toast; the button only reacts
     * after CashWatcher has enabled it for a value from 1 up to the balance.
     */
    private boolean initParams() {
        if (etPrice.getText().toString().length() > 0) {
            amount = Double.valueOf(etPrice.getText().toString());
            if (amount < 1) {
                MyTools.doToastShort(this, "提现金额须为一元以上");
                return false;
            }
        }
        return  true;
    }

    /**
     * Builds a fresh password dialog each time and rebinds tv1 to tv6 to its six digit cells, so
     * MyEdit always masks into the newest dialog.
     */
    private void showCashPop(double cashAmount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View _view = LayoutInflater.from(this).inflate(R.layout.dialog_cash, null);
        builder.setView(_view);
        cashDialog = builder.create();
        cashDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        cashDialog.show();
        TextView tvPrice = (TextView) _view.findViewById(R.id.tvDialog_cash_fee);
        TextView tvServiceFee = (TextView) _view.findViewById(R.id.tvDialog_cash_serviceFee);
        EditText etInput = (EditText) _view.findViewById(R.id.etInput_paypwd_set);
        tv1 = (TextView) _view.findViewById(R.id.tv_paypwd_pwd1);
        tv2 = (TextView) _view.findViewById(R.id.tv_paypwd_pwd2);
        tv3 = (TextView) _view.findViewById(R.id.tv_paypwd_pwd3);
        tv4 = (TextView) _view.findViewById(R.id.tv_paypwd_pwd4);
        tv5 = (TextView) _view.findViewById(R.id.tv_paypwd_pwd5);
        tv6 = (TextView) _view.findViewById(R.id.tv_paypwd_pwd6);
        // Shows the value MyTools.sub gives for the amount and the fee that CashWatcher computed
        // last.
        tvPrice.setText(MyTools.sub(cashAmount, mServiceFee) + "元");
        tvServiceFee.setText("额外扣除￥" + mServiceFee + "服务费");
        // Each new dialog gets its own MyEdit, which submits on the sixth digit.
        etInput.addTextChangedListener(new MyEdit());
    }

    /**
     * Shows a server or network error. The monthly-limit message is matched by its exact text and
     * gets a single confirm button with no retry. Any other message offers retry, which reopens
     * the password dialog for the same amount, plus forgot password.
     */
    private void showFailPop(final String tip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View _view = LayoutInflater.from(this).inflate(R.layout.dialog_service_complete, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, this);
        _dialog.getWindow().setAttributes(params);
        TextView tvTip = (TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail);
        TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
        TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);
        tvTip.setText(tip);
        String _cancel;
        if (tip.equals("本月提款次数已超过3次")) {
            tvSure.setVisibility(View.GONE);
            _cancel = "确定";
        } else {
            _cancel = "重试";
        }
        tvCancel.setText(_cancel);
        tvSure.setText("忘记密码");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.dismiss();
                if (! tip.equals("本月提款次数已超过3次")) {
                    showCashPop(amount);
                }
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.dismiss();
                // Forgot password opens the reset screen in pay-password mode through the type
                // extra cash_pwd.
                Intent intent = new Intent(Cash_Activity.this, RegisterOrForget_Activity.class);
                intent.putExtra("type", "cash_pwd");
                startActivity(intent);
            }
        });
    }

    /**
     * Confirms success; its button clears the amount field, which makes CashWatcher disable the
     * confirm button and restore the balance text.
     */
    private void showOkPop() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View _view = LayoutInflater.from(this).inflate(R.layout.dialog_cash_ok, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, this);
        _dialog.getWindow().setAttributes(params);
        TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_cash_ok);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.dismiss();
                etPrice.setText("");
            }
        });
    }

    /**
     * Sends the withdrawal as a GET request with amount, bindId and the MD5 of the raw password in
     * the query, followed by the id and token parameters from MyTools. The outcome reaches postUI
     * as a NET_OK or NET_FALSE message.
     */
    private void doCash(final String pwd) {
        String url = UrlTools.do_cash + "?amount="
                + amount + "&bindId=" + bindId + "&passwd=" + MyTools.md5(pwd) + MyTools.guideIdAndToken(this);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                // Posts a failure only when the exception carries a message; that text becomes the
                // error shown by showFailPop.
                if (e.getMessage() != null) {
                    Message msg = new Message();
                    msg.what = MyConstant.NET_FALSE;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String res = response.body().string();
                    Log.w("hurry", "onResponse：" + res);
                    JSONObject object = new JSONObject(res);
                    // Any code other than 200 forwards the server's message field, which
                    // showFailPop also compares against the monthly-limit text.
                    if (object.getInt("code") == 200) {
                        handler.sendEmptyMessage(MyConstant.NET_OK);
                    } else {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException | IOException e) {
                    Message msg = new Message();
                    msg.what = MyConstant.NET_FALSE;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets mInfos before the request, then fills it from accountBindList on the callback thread;
     * postUI builds the list only after NET_OK2, so the adapter gets the complete list.
     */
    private void getAccountList() {
        mInfos = new ArrayList<>();
        String url = UrlTools.get_account_list + "?bindType=-1" + MyTools.guideIdAndToken(this);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e.getMessage() != null) {
                    Message msg = new Message();
                    msg.what = MyConstant.NET_FALSE2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("code") == 200) {
                        JSONObject objRes = object.getJSONObject("result");
                        // Stored before NET_OK2 is posted, so postUI and CashWatcher use the
                        // server's rate.
                        withdrawRate = objRes.getDouble("withdrawRate");
                        JSONArray array = objRes.getJSONArray("accountBindList");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                AccountList_Info _info = new Gson().fromJson(obj.toString(), AccountList_Info.class);
                                // Only index 0 starts selected, which gives getBindId a default
                                // account.
                                _info.setSelect(i == 0);
                                mInfos.add(_info);
                            }
                            Log.w("hurry", "账号个数：" + mInfos.size());
                        }
                        // Sent even for an empty account list, which then shows no rows and makes
                        // getBindId return 0.
                        handler.sendEmptyMessage(MyConstant.NET_OK2);
                    } else {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE2;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.what = MyConstant.NET_FALSE2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    private void setListView() {
        RecyclerCash_Adapter adapter = new RecyclerCash_Adapter(mInfos);
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        tvToast = (TextView) findViewById(R.id.tv_cash_toast);
        linInputCash = (LinearLayout) findViewById(R.id.lin_cash_inputPrice);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView_cash);
        tvOutToust = (TextView) findViewById(R.id.tv_cash_outToast);
        tvBalance = (TextView) findViewById(R.id.tv_cash_balance);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_cash);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack_cash);
        etPrice = (EditText) findViewById(R.id.et_cash_price);
        btnSure = (Button) findViewById(R.id.btnSure_cash);

        MyTools.setRecyclerLin(this, recyclerView);

        findViewById(R.id.tv_cash_add).setOnClickListener(this);
        tvCashAll = (TextView) findViewById(R.id.tv_cash_cashAll);
        tvCashAll.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        // Must come after setOnClickListener, which makes the view clickable again; CashWatcher
        // enables the button once the amount is valid.
        btnSure.setClickable(false);
        ivBack.setOnClickListener(this);
        etPrice.addTextChangedListener(new CashWatcher());
    }

    /**
     * Runs on the main thread for every message from the two requests; the progress dialog is
     * dismissed first, whatever the outcome.
     */
    private void postUI(Message msg) {
        if (dialog != null)
            dialog.dismiss();
        switch (msg.what) {
            case MyConstant.NET_OK:
                // The withdrawn amount is applied to the balance through MyTools.sub, and the
                // result is saved as a string so onResume and later visits see it.
                balance = MyTools.sub(balance, amount);
                shared.edit().putString("balance", "" + balance).apply();
                tvBalance.setText("当前零钱余额" + balance + "元");
                showOkPop();
                break;
            case MyConstant.NET_FALSE:
                // A null obj falls back to a generic retry message.
                showFailPop(msg.obj == null ? "提现失败，请稍后重试" : msg.obj.toString());
                break;
            case MyConstant.NET_OK2:
                //加载完成
                if (animManager != null) {
                    animManager.showAnim(false);
                    // Nulling the manager keeps the animation from being stopped a second time.
                    animManager = null;
                }
                // Shows the rate as a percentage with one decimal, rounded half-up from the
                // BigDecimal of the double; 0.008 becomes 0.8.
                double ratePercent = withdrawRate * 100;
                BigDecimal b = new BigDecimal(ratePercent);
                double roundedPercent = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                tvToast.setText("提示：\n1. 每次提现金额不能少于1元，一个月最多可提现3次；\n2.银行或支付宝交易需收取" + roundedPercent + "%的交易服务费，云途平台目前不收取任何服务费用。");
                setListView();
                break;
            case MyConstant.NET_FALSE2:
                if (animManager != null) {
                    animManager.showAnim(false);
                    animManager = null;
                }
                MyTools.doToastLong(this, "获取现金账户失败，请稍后重试");
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage("正在提现");
        }
        return dialog;
    }

    /**
     * Checks the typed amount on each edit and switches the confirm button, warning text and fee
     * preview; amount itself is parsed later by initParams.
     */
    class CashWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() > 0) {
                String _amount = editable.toString();
                // A lone dot is rewritten to 0. with the cursor after it, because the later
                // branches parse the text as a number.
                if (_amount.equals(".")) {
                    etPrice.setText("0.");
                    etPrice.setSelection(2);
                } else if (Double.valueOf(_amount) >= 1 && Double.valueOf(_amount) <= balance) {
                    tvOutToust.setVisibility(View.GONE);
                    btnSure.setBackgroundResource(R.drawable.btn_blue);
                    btnSure.setTextColor(getResources().getColor(R.color.white));
                    btnSure.setClickable(true);
                    // The fee is the amount times withdrawRate, rounded half-up to cents, with a
                    // floor of 0.1: 50 at 0.008 gives 0.4, while 10 gives 0.08, which is raised to
                    // 0.1.
                    double _serviceFee = Double.valueOf(_amount) * withdrawRate;
                    //最低0.1
                    BigDecimal b = new BigDecimal(_serviceFee);
                    mServiceFee = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    if (mServiceFee < 0.1)
                        mServiceFee = 0.1;
                    // In this state the balance label shows the fee preview instead, and the
                    // cash-all link is hidden.
                    tvBalance.setText("额外扣除￥" + mServiceFee + "服务费");
                    tvCashAll.setVisibility(View.GONE);
                } else if (Double.valueOf(_amount) < 1) {
                    tvOutToust.setVisibility(View.VISIBLE);
                    tvOutToust.setText("提现金额不能少于1元");
                    btnSure.setBackgroundResource(R.drawable.btn_white);
                    btnSure.setTextColor(getResources().getColor(R.color.gray_shen));
                    btnSure.setClickable(false);
                } else if (Double.valueOf(_amount) > balance) {
                    tvOutToust.setVisibility(View.VISIBLE);
                    tvOutToust.setText("输入金额超出现金余额");
                    btnSure.setBackgroundResource(R.drawable.btn_white);
                    btnSure.setTextColor(getResources().getColor(R.color.gray_shen));
                    btnSure.setClickable(false);
                }
            } else {
                // Empty input resets the button, restores the balance label and shows the cash-all
                // link again.
                tvOutToust.setVisibility(View.GONE);
                btnSure.setBackgroundResource(R.drawable.btn_white);
                btnSure.setTextColor(getResources().getColor(R.color.gray_shen));
                btnSure.setClickable(false);
                tvBalance.setText("当前零钱余额" + balance + "元");
                tvCashAll.setVisibility(View.VISIBLE);
            }
        }
    }

    // Masks the pay password digits; submits the withdrawal once six are entered
    class MyEdit implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.w("hurry", "editable=" + editable.length());
            // The text length sets how many of the six cells show an asterisk.
            switch (editable.toString().length()) {
                case 0:
                    Log.w("hurry", "0");
                    tv1.setText("");
                    tv2.setText("");
                    tv3.setText("");
                    tv4.setText("");
                    tv5.setText("");
                    tv6.setText("");
                    break;
                case 1:
                    Log.w("hurry", "1");
                    tv1.setText("*");
                    tv2.setText("");
                    tv3.setText("");
                    tv4.setText("");
                    tv5.setText("");
                    tv6.setText("");
                    break;
                case 2:
                    Log.w("hurry", "2");
                    tv1.setText("*");
                    tv2.setText("*");
                    tv3.setText("");
                    tv4.setText("");
                    tv5.setText("");
                    tv6.setText("");
                    break;
                case 3:
                    Log.w("hurry", "3");
                    tv1.setText("*");
                    tv2.setText("*");
                    tv3.setText("*");
                    tv4.setText("");
                    tv5.setText("");
                    tv6.setText("");
                    break;
                case 4:
                    Log.w("hurry", "4");
                    tv1.setText("*");
                    tv2.setText("*");
                    tv3.setText("*");
                    tv4.setText("*");
                    tv5.setText("");
                    tv6.setText("");
                    break;
                case 5:
                    tv1.setText("*");
                    tv2.setText("*");
                    tv3.setText("*");
                    tv4.setText("*");
                    tv5.setText("*");
                    tv6.setText("");
                    break;
                case 6:
                    tv1.setText("*");
                    tv2.setText("*");
                    tv3.setText("*");
                    tv4.setText("*");
                    tv5.setText("*");
                    tv6.setText("*");
                    // On the sixth digit the dialog closes, the keyboard is toggled with hide flag
                    // 2 (HIDE_NOT_ALWAYS), the progress dialog shows, and the raw digits go to
                    // doCash, which hashes them.
                    cashDialog.dismiss();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, 2);
                    showDialog(2);
                    doCash(editable.toString());
                    break;
            }
        }
    }

    /**
     * Reports the pause to analytics.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued results so postUI no longer runs after destruction, together with the weak
        // reference in MyHandler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static and holding only a weak reference, so queued network results do not keep a finished
     * activity reachable; messages are ignored once it has been collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Cash_Activity> mActivity;

        MyHandler(Cash_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null)
                mActivity.get().postUI(msg);
        }
    }
}
