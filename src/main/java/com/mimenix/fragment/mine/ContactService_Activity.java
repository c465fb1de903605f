/*
 * Gives the user ways to reach customer service: an in-app chat and two phone numbers. The chat
 * row requires an app login, then opens a one-to-one messaging session with MyConstant.kefu_1. If
 * the messaging client's status is not LOGINED, it logs in first. Both call rows open one bottom
 * popup, built once in onCreate, whose buttons pass a number to the system dialer. Each of the
 * popup's close buttons also clears the slide-in animation.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.login_regist.LoginMain_Activity;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.umeng.analytics.MobclickAgent;

public class ContactService_Activity extends Activity implements View.OnClickListener {
    /**
     * Also serves as the anchor view passed to showAtLocation when the popup opens.
     */
    private View mView;// 加载布局
    /**
     * Both popKefu and linPopKefu are set by contactKefu during onCreate; the call rows rely on
     * them being non-null.
     */
    private PopupWindow popKefu = null;
    private LinearLayout linPopKefu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        mView = getLayoutInflater().inflate(R.layout.act_contact_service, null);
        setContentView(mView);
        initViews();
        // Builds the popup now so the call rows can show it on any later click.
        contactKefu(this);
    }

    private void initViews() {
        LinearLayout linCall = findViewById(R.id.lin_kefu_call);
        LinearLayout linCall2 = findViewById(R.id.lin_kefu_call2);
        LinearLayout linMsg = findViewById(R.id.lin_kefu_msg);

        linCall.setOnClickListener(this);
        linCall2.setOnClickListener(this);
        linMsg.setOnClickListener(this);
        findViewById(R.id.ivBack_contact_service).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_contact_service:
                finish();
                break;
            case R.id.lin_kefu_msg:
                // A user not logged in to the app is sent to the login screen with type "normal"
                // instead of to the chat.
                if (MyTools.guideIsLogin(ContactService_Activity.this)) {

                    StatusCode status = NIMClient.getStatus();
                    // Compares the status by its name; any other state takes the login path.
                    if (status.toString().equals("LOGINED")) {
                        Log.w("hurry", "云信用户登录状态：" + status.toString());
                        NimUIKit.startChatting(ContactService_Activity.this, MyConstant.kefu_1, SessionTypeEnum.P2P, null, null);
                    } else {
                        // Passes the service account id as a String; the chat opens only if the
                        // login callback succeeds.
                        doLogin(MyConstant.kefu_1 + "");
                    }
                } else {
                    Intent intentLogin = new Intent(ContactService_Activity.this, LoginMain_Activity.class);
                    intentLogin.putExtra("type", "normal");
                    startActivity(intentLogin);
                }
                break;
            case R.id.lin_kefu_call:
                // Both call rows behave the same: start the slide-in animation on the popup
                // content, then show the popup at the bottom of the screen.
                linPopKefu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                popKefu.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.lin_kefu_call2:
                linPopKefu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                popKefu.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Logs in to the messaging service with the credentials from MyTools.loginInfo, then opens a
     * one-to-one chat with id. Failures and exceptions are only logged, so the user sees nothing
     * happen.
     */
    public void doLogin(final String id) {
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                Log.w("hurry", "从新登陆：onSuccess");
                NimUIKit.startChatting(ContactService_Activity.this, id, SessionTypeEnum.P2P, null, null);
            }

            @Override
            public void onFailed(int code) {
                Log.w("hurry", "从新登陆：onFailed");
            }

            @Override
            public void onException(Throwable exception) {
                Log.w("hurry", "从新登陆：onException");
            }
        };
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this)).setCallback(callback);
    }

    public void contactKefu(Context context) {
        popKefu = new PopupWindow(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_kefu, null);
        linPopKefu = view.findViewById(R.id.linDialog_contact_kefu);
        popKefu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popKefu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting a background drawable together with focusable and outside-touchable lets a touch
        // outside the popup, or the back key, dismiss it.
        popKefu.setBackgroundDrawable(new BitmapDrawable());
        popKefu.setFocusable(true);
        popKefu.setOutsideTouchable(true);
        popKefu.setContentView(view);

        RelativeLayout parent = view.findViewById(R.id.parent);
        TextView tvCallOut = view.findViewById(R.id.btnDialog_contact_kefu_out);
        TextView tvCallIn = view.findViewById(R.id.btnDialog_contact_kefu_in);
        Button btnCancel = view.findViewById(R.id.btnDialog_contact_kefu_cancle);
        // Tapping the popup's parent layout closes it just as Cancel does.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popKefu.dismiss();
                linPopKefu.clearAnimation();
            }
        });
        tvCallOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the number into the dialer and the user still places the
                // call, so no call permission is needed.
                Intent intentMobile = new Intent("android.intent.action.DIAL");
                Uri data = Uri.parse("tel:" + "+86 10000000000");
                intentMobile.setData(data);
                startActivity(intentMobile);
                // Dismisses the popup after starting the dialer and clears the animation so the
                // next show starts fresh.
                popKefu.dismiss();
                linPopKefu.clearAnimation();
            }
        });
        tvCallIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentMobile = new Intent("android.intent.action.DIAL");
                Uri data = Uri.parse("tel:" + "4000000000");
                intentMobile.setData(data);
                startActivity(intentMobile);
                popKefu.dismiss();
                linPopKefu.clearAnimation();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popKefu.dismiss();
                linPopKefu.clearAnimation();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics sessions are reported only on API level 22 and above.
        if (Build.VERSION.SDK_INT > 21) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT > 21) {
            MobclickAgent.onResume(this);
        }
    }
}
