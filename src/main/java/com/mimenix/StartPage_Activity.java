/*
 * Splash screen: it sets a theme based on API level, starts the push SDK, and binds the logged-in
 * guide's id as the push alias. After 1.8 seconds it opens the intro or the main screen and
 * finishes, choosing between them by a launch counter kept in prefs.
 */
package com.mimenix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.mimenix.tools.MyTools;
import com.umeng.analytics.MobclickAgent;

public class StartPage_Activity extends Activity {

    Handler handler = new Handler();
    Runnable runnable = new Runnable(){
        @Override
        public void run() {
            // The counter goes up once per launch that reaches here: the first launch reads 0,
            // opens GuideActivity and stores 1; later launches read 1 or more and open
            // GuideMainActivity.
            SharedPreferences shared = getSharedPreferences("guide_start_count", MODE_PRIVATE);
            int count = shared.getInt("start_count", 0);
            if(count > 0){//直接跳转
                startActivity(new Intent(StartPage_Activity.this, GuideMainActivity.class));
            }else{//引导页
                startActivity(new Intent(StartPage_Activity.this, GuideActivity.class));
            }
            count++;
            shared.edit().putInt("start_count", count).apply();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only API 21 and 22 use setTheme; every other level uses setTheme2.
        if(Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22){//5.x
            MyTools.setTheme(this);
        }else{
            MyTools.setTheme2(this);
        }
        setContentView(R.layout.act_startpage);

        MyApplication.getInstance().addActivity(this);

        PushManager.getInstance().initialize(this.getApplicationContext(), null);
        String clientId = PushManager.getInstance().getClientid(this);
        if(MyTools.guideIsLogin(this)){
            //已登录->绑定别名
            Boolean bindOk = PushManager.getInstance().bindAlias(this, MyTools.getGuideId(this)+"");
            Log.w("hurry","进入主界面:  clientId=" + clientId + " 绑定别名是否成功：" + MyTools.getGuideId(this) + " -->" + bindOk);
        }

        //友盟分析：SDK-采集模式
        MobclickAgent.setScenarioType(StartPage_Activity.this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // The runnable is removed in onDestroy, so leaving the splash early opens nothing.
        handler.postDelayed(runnable, 1800);//1.8秒后跳转
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        MyApplication.getInstance().finishActivity(this);
    }
}
