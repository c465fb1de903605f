/*
 * Settings screen: its rows open the password, payment-password and greeting screens, a switch
 * turns the message ring on or off, and a button signs the user out after a confirmation dialog.
 * onCreate loads the layout and the "shared_iqdod" preferences before initViews, which reads them
 * to decide whether sign-out is enabled and how to set the switch. The switch listener and the
 * sign-out dialog both write to that same preferences file and to the NetEase IM SDK. The greeting
 * screen also reads and writes that file.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.diskcach.DiskLruCacheHelper;
import com.mimenix.login_regist.LoginMain_Activity;
import com.mimenix.login_regist.RegisterOrForget_Activity;
import com.mimenix.my_pictools.AlxBitmapUtils;
import com.mimenix.tools.MyTools;
import com.mimenix.uikit.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class Setting_Activity extends Activity implements View.OnClickListener {

    private SharedPreferences shared = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_setting);
        // Must be assigned before initViews runs, because initViews reads "login_pwd" from it.
        shared = getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);
        initViews();
    }

    private void initViews() {
        Button btnSignOut = (Button) findViewById(R.id.btnSetting_signout);
        final Switch swRing = (Switch) findViewById(R.id.switch_setting_ring);


        findViewById(R.id.linSetting_change_payPwd).setOnClickListener(this);
        findViewById(R.id.linSetting_greetings).setOnClickListener(this);
        btnSignOut.setOnClickListener(this);
        findViewById(R.id.ivSetting_back).setOnClickListener(this);
        findViewById(R.id.linSetting_change_pwd).setOnClickListener(this);

        // An absent or empty "login_pwd" counts as signed out, so the button turns gray and stops
        // responding. setClickable(false) comes after setOnClickListener, because setting a
        // listener makes a view clickable again.
        if (shared.getString("login_pwd", "").length() == 0) {
            btnSignOut.setBackgroundResource(R.drawable.btn_gray);
            btnSignOut.setClickable(false);
        } else {
            btnSignOut.setBackgroundResource(R.drawable.btn_red);
        }

        SharedPreferences shared = getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);
        // The ring defaults to on when the key has never been written.
        swRing.setChecked(shared.getBoolean("setting_ring", true));

        swRing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
                // When no status-bar config is available, nothing is stored and the switch changes
                // only on screen.
                if (config != null) {
                    // The choice goes to UserPreferences, to the same "setting_ring" key read when
                    // the switch is set up, and into the config. The config is then handed to
                    // NIMClient so the IM SDK's status-bar notifications use the new ring setting.
                    UserPreferences.setRingToggle(isChecked);
                    shared.edit().putBoolean("setting_ring", isChecked).apply();
                    config.ring = isChecked;
                    UserPreferences.setStatusConfig(config);
                    NIMClient.updateStatusBarNotificationConfig(config);
                    Log.w("setting", UserPreferences.getRingToggle() + "  ///  " + config.ring);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each view registered in initViews maps to one case. The payment-password row reuses
        // RegisterOrForget_Activity and passes "cash_pwd" under the "type" extra.
        switch (view.getId()) {

            case R.id.ivSetting_back:
                finish();
                break;

            case R.id.linSetting_change_pwd:
                startActivity(new Intent(this, ChangePwd_Activity.class));
                break;

            case R.id.linSetting_change_payPwd:
                Intent intent = new Intent(this, RegisterOrForget_Activity.class);
                intent.putExtra("type", "cash_pwd");
                startActivity(intent);
                break;

            case R.id.linSetting_greetings:
                startActivity(new Intent(this, Setting_Greetings_Activity.class));
                break;

            case R.id.btnSetting_signout:
                logOut();//退出账号
                break;
        }
    }

    /**
     * Builds a confirmation dialog from a shared layout and replaces its title with the sign-out
     * question. Only the confirm button signs out; cancel just dismisses the dialog.
     */
    private void logOut() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View _view = getLayoutInflater().inflate(R.layout.dialog_service_complete, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        // The 280dp width is applied after show(), so the window setup done during show() does not
        // overwrite it.
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280f, this);
        _dialog.getWindow().setAttributes(params);

        TextView tvTitle = (TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail);
        tvTitle.setText("确认退出该账号？");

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
                //退出网络云信
                AuthService authService = NIMClient.getService(AuthService.class);
                // Sign-out undoes the session state in turn: the IM login, the push alias bound to
                // the guide id, every key in "shared_iqdod", all rows of six local tables, the
                // "shop_info" disk cache entry and the selected-pictures list. Only after that
                // does it open the login screen.
                authService.logout();
                //注销个推，并将别名删除
                Boolean isOk = PushManager.getInstance().unBindAlias(
                        Setting_Activity.this.getApplicationContext(),
                        MyTools.getGuideId(Setting_Activity.this) + "", true);
                // The unbind result is only logged, and sign-out continues whether or not it
                // succeeded.
                Log.w("hurry", "注销登录并解绑个推：别名：" + MyTools.getGuideId(Setting_Activity.this)
                        + " 是否成功；" + isOk);


                //清空本地用户数据
                SharedPreferences shared = getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);
                shared.edit().clear().apply();

                //清空数据库
                SQLiteDatabase db = ((MyApplication) getApplication()).getSqlite();
                // A null where-clause deletes every row but leaves the tables themselves in place.
                db.delete("iqdod_store_info", null, null);
                db.delete("iqdod_store_service", null, null);
                db.delete("iqdod_store_tag", null, null);

                db.delete("table_store_route", null, null);
                db.delete("table_store_route_branch", null, null);
                db.delete("table_store_route_list", null, null);


                //删除旧的磁盘缓存
                try {
                    // A failure to open or remove the disk cache is caught, so the rest of
                    // sign-out still runs.
                    DiskLruCacheHelper diskLruCacheHelper = new DiskLruCacheHelper(Setting_Activity.this.getApplicationContext());
                    diskLruCacheHelper.remove("shop_info");
                    Log.w("hurry", "删除磁盘缓存 信息");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                AlxBitmapUtils.selectPics.clear();
                Intent intent = new Intent(Setting_Activity.this, LoginMain_Activity.class);
                // "signout" is passed under "type" to the login screen. The finish() below removes
                // this settings screen, so Back does not return to it.
                intent.putExtra("type", "signout");
                startActivity(intent);

                finish();
                _dialog.dismiss();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking is paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
