/*
 * Main screen for a logged-in guide, reached from the splash screen. On create it asks for runtime
 * permissions, then routes on the stored guide id and review state: to login, to the application
 * form, or to a server query of the review status. The OkHttp callback runs off the UI thread, so
 * it posts its outcome through MyHandler, which calls getDataSucess on the UI thread. An approved
 * state opens the message tab, while states 0 and 2 open the review-status screen, and a failure
 * shows the error layout and a retry dialog. Bottom tabs swap fragments into main_fragment, and a
 * receiver toggles the unread badge.
 */
package com.mimenix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mimenix.fragment.Frag_Mine;
import com.mimenix.fragment.Frag_Msg;
import com.mimenix.fragment.Frag_Order;
import com.mimenix.fragment.Frag_ShopHome;
import com.mimenix.fragment.mine.Applaying_Activity;
import com.mimenix.login_regist.ApplyGuide_Activity;
import com.mimenix.login_regist.LoginMain_Activity;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideMainActivity extends FragmentActivity implements View.OnClickListener {
	private SharedPreferences shared = null;
	/**
	 * Tab now shown: 1 message, 2 home, 3 two, 4 mine; it starts at 1 because getDataSucess opens
	 * page 1, so onClick ignores taps on the tab already selected.
	 */
	private int selectType = 1;
	private ImageView ivMsg, ivHome, ivTwo, ivMine;
	private TextView tvMsg, tvHome, tvTwo, tvMine;
	private TextView tvMsgNum;

	private ImageView ivLoad;
	private TextView tvLoad;
	private BroadcastReceiver receiver = null;
	private LinearLayout linNetError;

	private final MyHandler handler = new MyHandler(this);
	/**
	 * Static, holding only a weak reference, so queued network results do not keep a destroyed
	 * activity reachable; a result that arrives after the activity is collected is dropped by the
	 * null check below.
	 */
	private static class MyHandler extends Handler{
		private final WeakReference<GuideMainActivity> mActivity;
		MyHandler(GuideMainActivity activity){
			mActivity = new WeakReference<GuideMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mActivity.get() != null){
				switch (msg.what){
					case MyConstant.NET_OK://请求成功
						// msg.obj here is the "result" JSONObject put there by getGuideApplyState.
						mActivity.get().getDataSucess(msg, true);
						break;
					case MyConstant.NET_FALSE://请求失败
						// The failure path never reads msg, so a server "message" string sent with
						// NET_FALSE is ignored here.
						mActivity.get().getDataSucess(null, false);
						break;
				}
			}
		}
	}

	private boolean isStopped = false;
	/**
	 * 0 means no pending page; otherwise it holds 1 to 4.
	 */
	private int lostPage = 0;//停止时未切换的页面，onResume时补上
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyTools.setTheme(this);
		setContentView(R.layout.activity_guide_main);
		setPermissions();

		// Cleared again here because onStop sets it; onPageChenged only keeps the page while it is true.
		isStopped = false;
		shared = getSharedPreferences("shared_iqdod", MODE_PRIVATE);
		MyApplication.getInstance().addActivity(this);

		initViews();

		// -1 when nothing was ever stored; getDataSucess writes the server's value back under this
		// key, so once a query has succeeded, later launches skip the application form.
		int state = shared.getInt("reviewState", -1);
		Log.w("hurry","state=" + state);
		// A guide id of 0 is treated as logged out.
		if(MyTools.getGuideId(this) == 0){
			Log.w("hurry","未登录");
			//未登录->登录界面
			Intent intent = new Intent(this, LoginMain_Activity.class);
			intent.putExtra("type", "mine");
			startActivity(intent);
			finish();
		}else if(state < 0){//还未提交导游认证信息
			Log.w("hurry","提交导游审核信息");
			Intent intent = new Intent(this, ApplyGuide_Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("type", "normal");
			startActivity(intent);
			finish();
		}else{
			//去获取状态
			Log.w("hurry","获取审核状态");
			getGuideApplyState();
		}
		// Registered on every branch, including those that already called finish(), and onDestroy
		// unregisters it because receiver is then non-null.
		initReceiver();
	}

	//---->申请运行所需权限
	private boolean setPermissions(){
		// Checks five permissions in a fixed order and asks at the first one missing, using
		// request code 19; the user's answer comes later in onRequestPermissionsResult. Returns
		// true only when all five are granted.
		boolean hasPermission = false;//默认未设置权限
		//申请的权限
		int hasCameraPermission = ActivityCompat.checkSelfPermission(this, "android.permission.CAMERA");
		int hasReadStoragePermission = ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
		int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
		int hasRecordPermission = ActivityCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO");
		int hasLocationPermission = ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");

		if(hasCameraPermission != PackageManager.PERMISSION_GRANTED){
			Log.w("hurry","未设置相机权限");
			ActivityCompat.requestPermissions(this, MyConstant.permissions2, 19);
		}else if(hasReadStoragePermission != PackageManager.PERMISSION_GRANTED){
			Log.w("hurry","未设置文件读取权限");
			ActivityCompat.requestPermissions(this, MyConstant.permissions2, 19);
		}else if(hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED){
			Log.w("hurry","未设置文件写入权限");
			ActivityCompat.requestPermissions(this, MyConstant.permissions2, 19);
		}else if(hasRecordPermission != PackageManager.PERMISSION_GRANTED){
			Log.w("hurry","未设置录音权限");
			ActivityCompat.requestPermissions(this, MyConstant.permissions2, 19);
		}else if(hasLocationPermission != PackageManager.PERMISSION_GRANTED){
			Log.w("hurry","未设置定位权限");
			// When only location is missing, only elements 3 and 4 of permissions2 are requested
			// instead of the whole array.
			ActivityCompat.requestPermissions(this, new String[]{MyConstant.permissions2[3],MyConstant.permissions2[4]}, 19);
		}else{
			hasPermission = true;
		}

		return hasPermission;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == 19){
			// One denied entry is enough to show the notice and skip super; an empty grantResults
			// array falls through to super.
			for(int grant:grantResults){
				if(grant != PackageManager.PERMISSION_GRANTED){
					showPop();
					return;//结束权限申请
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	/**
	 * Single-button notice shown after a denial; the sure button records showPermission as true in
	 * prefs and closes it.
	 */
	private void showPop(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_service_complete, null);
		builder.setView(dialogView);
		final Dialog dialog = builder.create();
		// Not cancelable, so only the sure button can close it.
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Fixed width of 280 dp, converted to pixels for the window attributes.
		params.width = MyTools.dip2px(280, this);
		dialog.getWindow().setAttributes(params);

		TextView tvTip = (TextView) dialogView.findViewById(R.id.tvTip_dialog_orderDetail);
		tvTip.setText("检测到未设置相关权限，将导致图片、语音、网络通话等功能无法使用！请至[权限管理]设置权限");
		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel_del_pic);
		tvCancel.setVisibility(View.GONE);
		TextView tvSure = (TextView) dialogView.findViewById(R.id.tvSure_del_pic);
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shared.edit().putBoolean("showPermission", true).apply();
				dialog.dismiss();
			}
		});
	}
	/**
	 * Two-button error dialog: cancel ends the process, sure sends the status query again. Unlike
	 * the permission notice it stays cancelable.
	 */
	private void showPop(Context mContext, String text){//集体错误缺省界面
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_service_complete, null);
		builder.setView(dialogView);
		final Dialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = MyTools.dip2px(280, mContext);
		dialog.getWindow().setAttributes(params);

		TextView tvTip = (TextView) dialogView.findViewById(R.id.tvTip_dialog_orderDetail);
		tvTip.setText(text);
		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel_del_pic);
		tvCancel.setText("退出重进");
		TextView tvSure = (TextView) dialogView.findViewById(R.id.tvSure_del_pic);
		tvSure.setText("刷新页面");
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.exit(1);
				dialog.dismiss();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each retry that fails again opens a fresh dialog through the failure path.
				getGuideApplyState();
				dialog.dismiss();
			}
		});
	}

	//----------------->获取导游认证状态
	private void getGuideApplyState() {
		// Guide id and token from MyTools are appended straight to the base query URL.
		String url = UrlTools.get_guideapply_state + MyTools.guideIdAndToken2(this);
		Log.w("hurry","查询导游认证状态 URL:" + url);
		Request request = new Request.Builder().url(url).build();
		OkHttpClient client = ((MyApplication)GuideMainActivity.this.getApplication()).getClient();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				//返回失败
				handler.sendEmptyMessage(MyConstant.NET_FALSE);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String res = response.body().string();
				Log.w("hurry","查询导游认证状态：" + res);
				try {
					JSONObject object = new JSONObject(res);
					if(object.getInt("code") == 200){
						//查询到该导游认证信息
						JSONObject objApply = object.getJSONObject("result");
						Message msg = new Message();
						msg.what = MyConstant.NET_OK;
						msg.obj = objApply;
						handler.sendMessage(msg);
					}else{
						//请求失败,信息错误
						Message msg = new Message();
						msg.what = MyConstant.NET_FALSE;
						msg.obj = object.getString("message");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MyConstant.NET_FALSE);
				}
			}
		});
	}

	private void initViews() {
		tvMsgNum = (TextView)findViewById(R.id.tv_main_msgNum);//消息数量
		linNetError = (LinearLayout) findViewById(R.id.linLoad_homeError);
		ivLoad = (ImageView) findViewById(R.id.ivLoad_homeError);
		tvLoad = (TextView) findViewById(R.id.tvNull_homeError);
		// Animated loading image shown until a failure swaps in net_error.
		Glide.with(this).load(R.drawable.loadding_main).asGif().into(ivLoad);

		tvHome = (TextView)findViewById(R.id.main_tv_home);
		tvTwo = (TextView)findViewById(R.id.main_tv_two);
		tvMsg = (TextView)findViewById(R.id.main_tv_msg);
		tvMine = (TextView)findViewById(R.id.main_tv_mine);

		ivHome = (ImageView)findViewById(R.id.main_iv_home);
		ivTwo = (ImageView)findViewById(R.id.main_iv_two);
		ivMsg = (ImageView)findViewById(R.id.main_iv_msg);
		ivMine = (ImageView)findViewById(R.id.main_iv_mine);

		findViewById(R.id.main_bottom_home).setOnClickListener(this);
		findViewById(R.id.main_bottom_two).setOnClickListener(this);
		findViewById(R.id.main_bottom_msg).setOnClickListener(this);
		findViewById(R.id.main_bottom_mine).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.main_bottom_msg:
				if(selectType != 1){
					selectType = 1;
					onPageChenged(1);
					// Opening the message tab resets the stored unread count to 0 as well as
					// hiding the badge.
					shared.edit().putInt(MyConstant.UNREAD_MSGNUM, 0).apply();//清除消息数量
					tvMsgNum.setVisibility(View.GONE);
				}
				break;
			case R.id.main_bottom_home:
				if(selectType != 2){
					selectType = 2;
					onPageChenged(2);
				}
				break;
			case R.id.main_bottom_two:
				if(selectType != 3){
					selectType = 3;
					onPageChenged(3);
				}
				break;
			case R.id.main_bottom_mine:
				if(selectType != 4){
					selectType = 4;
					onPageChenged(4);
				}
				break;
		}
	}
	private void onPageChenged(int type){
		// While stopped, only the latest request is kept: after onStop, switching to 2 and then 3
		// leaves lostPage at 3, and onResume shows page 3.
		if(isStopped){
			lostPage = type;
			return;
		}
		// Each label is blue_main only when its number equals type; for type 3 only tvTwo turns
		// blue and the rest are black.
		tvMsg.setTextColor(type == 1 ? getResources().getColor(R.color.blue_main):getResources().getColor(R.color.black));
		tvHome.setTextColor(type == 2 ? getResources().getColor(R.color.blue_main):getResources().getColor(R.color.black));
		tvTwo.setTextColor(type == 3 ? getResources().getColor(R.color.blue_main):getResources().getColor(R.color.black));
		tvMine.setTextColor(type == 4 ? getResources().getColor(R.color.blue_main):getResources().getColor(R.color.black));

		ivMsg.setImageResource(type == 1 ? R.drawable.bottom_icon_1_click:R.drawable.bottom_icon_1);
		ivHome.setImageResource(type == 2 ? R.drawable.bottom_icon_2_click:R.drawable.bottom_icon_2);
		ivTwo.setImageResource(type == 3 ? R.drawable.bottom_icon_3_click:R.drawable.bottom_icon_3);
		ivMine.setImageResource(type == 4 ? R.drawable.bottom_icon_4_click:R.drawable.bottom_icon_4);
		// Each call builds a new fragment and replaces the container. commitAllowingStateLoss lets
		// the commit go through even after the state is saved. A type outside 1 to 4 resets every
		// tab's colour and icon but leaves the container as it was.
		Fragment fragment = null;
		switch (type){
			case 1:
				fragment = new Frag_Msg();
				getFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commitAllowingStateLoss();
				break;
			case 2:
				fragment = new Frag_ShopHome();
				getFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commitAllowingStateLoss();
				break;
			case 3:
				fragment = new Frag_Order();
				getFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commitAllowingStateLoss();
				break;
			case 4:
				fragment = new Frag_Mine();
				getFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commitAllowingStateLoss();
				break;
		}
	}

	private void initReceiver(){
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the three actions added to the filter below can arrive.
				if(intent.getAction().equals(MyConstant.SEND_RECEIVEMSG_ACTION)){
					tvMsgNum.setVisibility(View.VISIBLE);
				}else if(intent.getAction().equals(MyConstant.SEND_HIDEMSG_ACTION)){
					tvMsgNum.setVisibility(View.GONE);
				}else if(intent.getAction().equals(MyConstant.SEND_CHECK_PERMISSION_ACTION)){
					Log.w("hurry","j检查权限");
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(MyConstant.SEND_RECEIVEMSG_ACTION);
		filter.addAction(MyConstant.SEND_HIDEMSG_ACTION);
		filter.addAction(MyConstant.SEND_CHECK_PERMISSION_ACTION);
		registerReceiver(receiver, filter);
	}

	/**
	 * flag true requires msg.obj to be the result JSONObject; flag false ignores msg, which is
	 * null then.
	 */
	private void getDataSucess(Message msg, boolean flag) {
		if(flag){
			linNetError.setVisibility(View.GONE);

			JSONObject obj = (JSONObject) msg.obj;
			try {
				int reviewState = obj.getInt("reviewState");
				// Stored before the branch, so it is saved even if reading "comment" later throws.
				shared.edit().putInt("reviewState", reviewState).apply();
				Log.w("hurry","reviewState = " + reviewState);
				// States 0 and 2 keep this activity underneath the review-status screen. A state
				// other than 0, 1 or 2 only stores the value and hides the error layout, leaving
				// no tab loaded.
				if(reviewState == 0 || reviewState == 2){
					//保存审核意见并进入审核状态页
					String reason = obj.getString("comment");
					shared.edit().putString("reason", reason).apply();
					startActivity(new Intent(this, Applaying_Activity.class));
				}else if(reviewState == 1){
					// The badge reflects the stored unread count: for example, 3 shows it and 0
					// hides it.
					int num = shared.getInt(MyConstant.UNREAD_MSGNUM, 0);
					if(num > 0){
						tvMsgNum.setVisibility(View.VISIBLE);
					}else{
						tvMsgNum.setVisibility(View.GONE);
					}
					// selectType is already 1, so the message tab is loaded without changing it.
					onPageChenged(1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// Failure shows the error layout, swaps the loading GIF for net_error, and offers a
			// retry through the dialog.
			linNetError.setVisibility(View.VISIBLE);
			ivLoad.setImageResource(R.drawable.net_error);
			tvLoad.setVisibility(View.VISIBLE);

			showPop(this, "网络错误，请检查网络后退出重试或刷新");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			moveTaskToBack(false);//true退出,回退栈
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		moveTaskToBack(true);//true退出,回退栈
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.w("hurry","onResume");
		// Cleared before the replay so onPageChenged does not defer the page again; lostPage is
		// then reset so the page is not repeated on the next resume.
		isStopped = false;
		if(lostPage != 0){
			onPageChenged(lostPage);
			lostPage = 0;
		}
		// Paired with MobclickAgent.onPause below for analytics session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * isStopped is set on stop as well as on destroy, so a page switch that arrives while the
	 * screen is hidden is kept in lostPage and done in onResume.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		isStopped = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isStopped = true;
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		MyApplication.getInstance().finishActivity(this);
	}
}
