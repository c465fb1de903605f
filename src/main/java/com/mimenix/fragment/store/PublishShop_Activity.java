/*
 * Shows how far a guide's shop is through editing, opens the editor screens, and lets the shop be
 * previewed or published. onCreate starts a loading animation, shows any rejection reason passed
 * in the intent, wires the rows and buttons, and fetches the edit status with OkHttp. The network
 * callbacks run off the main thread and only post message codes to a static Handler, which holds
 * the activity weakly and passes each message to postUI on the main thread. The fetched
 * ShopEditInfo sets the four completion icons, the preview and publish flags, and the decorId
 * saved in shared preferences. A sub-editor returning result code 6, or a successful publish,
 * fetches the status again.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.fragment.guidehome.GuideHome_Activity;
import com.mimenix.tools.LoadingAnimManager;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:发布
 */
public class PublishShop_Activity extends Activity implements View.OnClickListener {
    /**
     * Hidden unless the intent carries state 3, and hidden again once an editor reports an update.
     */
    private TextView tvState;
    private ImageView ivBaseinfo, ivService, ivWay, ivMystory;
    private LinearLayout linProgress;
    private TextView btnReview, btnPublish;

    /**
     * GET_SHOP and PUBLISH_SHOP only choose the URL in doNetWork. EDIT_SHOPINFO_REQUEST is the
     * request code for all four editors, so onActivityResult cannot tell them apart and checks
     * only the result code.
     */
    private final int GET_SHOP = 1;
    private final int PUBLISH_SHOP = 2;
    private final int EDIT_SHOPINFO_REQUEST = 3;

    /**
     * Both flags are set only in setViews, so they stay false until the first successful status
     * fetch, and taps on preview or publish do nothing before then.
     */
    private boolean canPublish = false;
    private boolean canReview = false;
    private ShopEditInfo shopEditInfo;


    /**
     * Set to null after the first fetch result, so later refetches run without the loading
     * animation.
     */
    private LoadingAnimManager<PublishShop_Activity> loadingAnimManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_publishshop);
        loadingAnimManager = new LoadingAnimManager<>(this);
        loadingAnimManager.showAnim(true);

        // A missing "state" extra defaults to 0, which shows no reason; "reason" may be null and
        // would then be printed as text.
        int state = getIntent().getIntExtra("state", 0);
        String reasion = getIntent().getStringExtra("reason");

        initViews(state, reasion);
        doNetWork(GET_SHOP);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_publishShop:
                finish();
                break;
            case R.id.lin_publishShop_baseinfo:
                Intent intentBaseInfo = new Intent(PublishShop_Activity.this, ShopBaseInfo_Activity.class);
                startActivityForResult(intentBaseInfo, EDIT_SHOPINFO_REQUEST);
                break;
            case R.id.lin_publishShop_service:
                // Services and routes need the shop's decorId: nothing opens before the status has loaded.
                if (shopEditInfo == null) break;
                Intent intentService = new Intent(PublishShop_Activity.this, ServiceContent_Activity.class);
                intentService.putExtra("decorId",shopEditInfo.getDecorId());
                startActivityForResult(intentService, EDIT_SHOPINFO_REQUEST);
                break;
            case R.id.lin_publishShop_wayManager:
                if (shopEditInfo == null) break;
                Intent intentWayManager = new Intent(PublishShop_Activity.this, WayManager_Activity.class);
                intentWayManager.putExtra("decorId", shopEditInfo.getDecorId());
                startActivityForResult(intentWayManager, EDIT_SHOPINFO_REQUEST);
                break;
            case R.id.lin_publishShop_myStory:
                Intent intentMyStory = new Intent(PublishShop_Activity.this, MyStory_Activity.class);
                startActivityForResult(intentMyStory, EDIT_SHOPINFO_REQUEST);
                break;
            case R.id.btn_publishShop_review:
                if (canReview) {//预览，直接跳到首页的详情界面
                    Intent intent = new Intent(this, GuideHome_Activity.class);
                    // The guide id is turned into a String and parsed back. Integer.valueOf throws
                    // NumberFormatException if that text is not a plain integer.
                    intent.putExtra("guideId", Integer.valueOf("" + MyTools.getGuideId(this)));
                    startActivity(intent);
                }
                break;
            case R.id.btn_publishShop_publish:
                if (canPublish) {
                    // Blocks repeat taps while a publish request is pending. Only the NET_FALSE
                    // branch of postUI makes the button clickable again.
                    btnPublish.setClickable(false);
                    linProgress.setVisibility(View.VISIBLE);
                    doNetWork(PUBLISH_SHOP);
                }
                break;
        }
    }

    /**
     * Runs on the main thread after NET_OK2. Example: published false, decorFulfill true,
     * itemFulfill false, the rest true gives icons ok, null, ok, ok, and both flags false with
     * grey buttons. The publish path needs all four modules done.
     */
    private void setViews() {
        if (shopEditInfo != null) {
            //店面编辑的模块有没有写完
            ivBaseinfo.setImageResource(shopEditInfo.isDecorFulfill() ? R.drawable.icon_edit_ok : R.drawable.icon_edit_null);
            ivService.setImageResource(shopEditInfo.isItemFulfill() ? R.drawable.icon_edit_ok : R.drawable.icon_edit_null);
            ivWay.setImageResource(shopEditInfo.isRouteFulfill() ? R.drawable.icon_edit_ok : R.drawable.icon_edit_null);
            ivMystory.setImageResource(shopEditInfo.isStoryFulfill() ? R.drawable.icon_edit_ok : R.drawable.icon_edit_null);

            // A published shop hides publish and enables preview only; canPublish keeps whatever
            // value it had.
            if (shopEditInfo.isPublished()) {//已经发布
                canReview = true;
                btnPublish.setVisibility(View.GONE);
                btnReview.setBackgroundResource(R.drawable.btn_blue_touming);
                btnReview.setTextColor(Color.parseColor("#3399ff"));
            } else {//没有发布
                btnPublish.setVisibility(View.VISIBLE);
                if (shopEditInfo.isDecorFulfill() && shopEditInfo.isItemFulfill()
                        && shopEditInfo.isRouteFulfill() && shopEditInfo.isStoryFulfill()) {//全都写完了
                    canPublish = true;
                    canReview = true;
                    btnPublish.setBackgroundResource(R.drawable.btn_blue);
                    btnReview.setBackgroundResource(R.drawable.btn_blue_touming);

                    btnPublish.setTextColor(Color.WHITE);
                    btnReview.setTextColor(Color.parseColor("#3399ff"));
                } else {//需要写完所有
                    canPublish = false;
                    canReview = false;
                    btnPublish.setBackgroundResource(R.drawable.text_touming_gray_round);
                    btnReview.setBackgroundResource(R.drawable.text_touming_gray_round);

                    btnPublish.setTextColor(Color.parseColor("#999999"));
                    btnReview.setTextColor(Color.parseColor("#999999"));
                }
            }

            // decorId was already saved by the network callback; it is saved again here together
            // with the derived flag.
            SharedPreferences shared = getSharedPreferences("shared_iqdod", MODE_PRIVATE);
            shared.edit().putInt("decorId", shopEditInfo.getDecorId()).apply();
            //有没有店面
            shared.edit().putBoolean("haveStore", shopEditInfo.getDecorId() > 0).apply();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("hurry", "resultCode = " + resultCode);
        // Any editor returning result code 6 triggers the refetch, whatever the request code.
        if (resultCode == 6) {//店面信息有更新，重新获取
            tvState.setVisibility(View.GONE);
            // Raised before the refetch and read elsewhere; this activity only sets it.
            MyConstant.REMOVE_DISKCACH_SHOPINFO = true;
            Log.w("hurry", "onActivityResult");
            doNetWork(GET_SHOP);
        }
    }

    private void doNetWork(int get_or_publish) {
        // Both URLs are built on every call, because the callbacks compare the request's URL with
        // stateUrl to tell which request finished.
        final String stateUrl = UrlTools.query_shop_editstate + MyTools.guideIdAndToken2(this);
        final String publishUrl = UrlTools.query_shop_publish + MyTools.guideIdAndToken2(this);
        String url = get_or_publish == GET_SHOP ? stateUrl : publishUrl;
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The request is told apart by comparing its full URL with stateUrl, so stateUrl and
                // publishUrl must stay distinct; NET_FALSE2 marks a failed status fetch, NET_FALSE a failed publish.
                handler.sendEmptyMessage(call.request().url().toString().equals(stateUrl) ? MyConstant.NET_FALSE2 : MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whole as text and parsed as JSON regardless of the HTTP status;
                // success is decided by the "code" field.
                String result = response.body().string();

                HttpUrl httpUrl = call.request().url();
                Log.w("hurry", "店面编辑 url:" + httpUrl.encodedPath() + "\n结果：" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");

                    // Only code 200 counts as success. Any other value, or a body without a "code"
                    // or "result" field, sends the matching failure message.
                    if (code == 200) {

                        if (httpUrl.toString().equals(stateUrl)) {//判断是哪次请求回调,请求发布信息
                            JSONObject resultJson = jsonObject.getJSONObject("result");
                            // shopEditInfo is written on the worker thread and read on the main
                            // thread after message 520; the service and route rows do nothing
                            // while it is still null.
                            shopEditInfo = new Gson().fromJson(resultJson.toString(), ShopEditInfo.class);

                            SharedPreferences shared = getSharedPreferences("shared_iqdod", MODE_PRIVATE);
                            // Saves decorId before NET_OK2 reaches the main thread, so it is
                            // stored even if the activity is destroyed before the message is
                            // handled.
                            shared.edit().putInt("decorId", shopEditInfo.getDecorId()).apply();

                            handler.sendEmptyMessage(MyConstant.NET_OK2);
                        } else {//发布成功
                            handler.sendEmptyMessage(MyConstant.NET_OK);
                        }
                    } else {
                        handler.sendEmptyMessage(httpUrl.toString().equals(stateUrl) ? MyConstant.NET_FALSE2 : MyConstant.NET_FALSE);
                    }

                } catch (JSONException e) {
                    handler.sendEmptyMessage(httpUrl.toString().equals(stateUrl) ? MyConstant.NET_FALSE2 : MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the views and sets this activity as the click listener for the back button, the
     * four module rows and both buttons. It must run before the first fetch result can arrive,
     * because setViews uses these fields.
     */
    private void initViews(int state, String reasion) {
        tvState = (TextView) findViewById(R.id.tv_publishShop_state);
        ivBaseinfo = (ImageView) findViewById(R.id.iv_publishShop_baseinfo);
        ivService = (ImageView) findViewById(R.id.iv_publishShop_service);
        ivWay = (ImageView) findViewById(R.id.iv_publishShop_way);
        ivMystory = (ImageView) findViewById(R.id.iv_publishShop_mystory);
        linProgress = (LinearLayout) findViewById(R.id.lin_network_progress);
        btnReview = (TextView) findViewById(R.id.btn_publishShop_review);
        btnPublish = (TextView) findViewById(R.id.btn_publishShop_publish);
        btnReview.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        findViewById(R.id.ivBack_publishShop).setOnClickListener(this);
        findViewById(R.id.lin_publishShop_baseinfo).setOnClickListener(this);
        findViewById(R.id.lin_publishShop_service).setOnClickListener(this);
        findViewById(R.id.lin_publishShop_wayManager).setOnClickListener(this);
        findViewById(R.id.lin_publishShop_myStory).setOnClickListener(this);

        if (state == 3) {//3 审核不通过，显示原因
            tvState.setVisibility(View.VISIBLE);
            tvState.setText("审核不通过 原因：" + reasion);
        }
    }

    /**
     * Runs on the main thread through MyHandler. The pairs are NET_OK2/NET_FALSE2 for the status
     * fetch and NET_OK/NET_FALSE for publishing.
     */
    private void postUI(Message msg) {

        switch (msg.what) {
            case MyConstant.NET_OK2:
                setViews();
                if (loadingAnimManager != null) {
                    loadingAnimManager.showAnim(false);
                    loadingAnimManager = null;
                }
                break;
            case MyConstant.NET_FALSE2:
                if (loadingAnimManager != null) {
                    loadingAnimManager.showAnim(false);
                    loadingAnimManager = null;
                }
                // Shown only when the status fetch fails. Nothing shown in this class hides it
                // again.
                findViewById(R.id.lin_load_placeholder).setVisibility(View.VISIBLE);
                break;
            case MyConstant.NET_FALSE:
                MyTools.doToastShort(PublishShop_Activity.this, "发布失败");
                // Lets the user retry the publish and hides the progress bar.
                btnPublish.setClickable(true);
                linProgress.setVisibility(View.GONE);
                break;
            case MyConstant.NET_OK:
                MyTools.doToastShort(PublishShop_Activity.this, "发布成功");
                // Fetches the status again so that setViews reflects the published shop. On
                // success the publish button stays unclickable.
                doNetWork(GET_SHOP);
                linProgress.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so postUI does not touch views after the activity is destroyed;
        // requests already in flight may still post later.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static so it holds no implicit reference to the activity. The WeakReference means messages
     * arriving after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<PublishShop_Activity> mActivity;

        MyHandler(PublishShop_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }

    /**
     * Created when the activity is constructed, so the field exists before any request is sent.
     */
    private final MyHandler handler = new MyHandler(this);


    /**
     * Gson fills it from the "result" object by matching JSON keys to these field names. Missing
     * keys leave false or 0, which shows modules as unfinished and stores haveStore as false.
     */
    private class ShopEditInfo {
        private boolean published;
        private int decorId;
        private boolean decorFulfill;//baseinfo
        private boolean itemFulfill;//service
        private boolean routeFulfill;//way
        private boolean storyFulfill;//mystory

        public boolean isPublished() {
            return published;
        }

        public void setPublished(boolean published) {
            this.published = published;
        }

        public int getDecorId() {
            return decorId;
        }

        public void setDecorId(int decorId) {
            this.decorId = decorId;
        }

        public boolean isDecorFulfill() {
            return decorFulfill;
        }

        public void setDecorFulfill(boolean decorFulfill) {
            this.decorFulfill = decorFulfill;
        }

        public boolean isItemFulfill() {
            return itemFulfill;
        }

        public void setItemFulfill(boolean itemFulfill) {
            this.itemFulfill = itemFulfill;
        }

        public boolean isRouteFulfill() {
            return routeFulfill;
        }

        public void setRouteFulfill(boolean routeFulfill) {
            this.routeFulfill = routeFulfill;
        }

        public boolean isStoryFulfill() {
            return storyFulfill;
        }

        public void setStoryFulfill(boolean storyFulfill) {
            this.storyFulfill = storyFulfill;
        }
    }
}
