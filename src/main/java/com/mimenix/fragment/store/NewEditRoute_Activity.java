/*
 * Runs a screen for creating or editing a route: a name, a square cover image, and a list of days,
 * each holding scenic spots. In edit mode it first fetches the route detail from the server and
 * fills the views; otherwise it starts with one empty day, and a broadcast receiver adds spots or
 * days to the shared day list while the screen is open. Saving validates the input. If a new local
 * cover exists, it fetches an upload token and uploads the cover first. It then flattens the days
 * into a WaySendInfo and posts it. Network callbacks run off the main thread and report through
 * MyHandler messages, which postUI handles on the main thread, ending in setResult and finish.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.RecyclerScenicParent_Adapter;
import com.mimenix.info.NewScenicInfo;
import com.mimenix.info.NewWayInfo;
import com.mimenix.info.RouteInfo;
import com.mimenix.info.WayInfo;
import com.mimenix.info.WaySendInfo;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewEditRoute_Activity extends Activity implements View.OnClickListener{
	private ProgressDialog dialog;
	private ImageView ivCover;
	private TextView tvDel;
	private EditText etWayName;
	private RecyclerView listWay;
	/**
	 * Day list: the outer index is day minus one and each inner list holds that day's spots; the
	 * adapter is given this same list object, so receiver edits show after notifyDataSetChanged.
	 */
	private List<List<NewScenicInfo>> adapterInfo;
	private NewWayInfo mWayInfo;
	private View parentView;
	private BroadcastReceiver receiver;
	private Dialog animDialog = null;
	private WaySendInfo sendInfo;
	/**
	 * Request code from the caller: RESULT_WAY_LOOK selects edit mode, and the same value is
	 * reused as the result code after a successful save.
	 */
	private int request = 0;
	private int routeId = 0;
	/**
	 * Caller-supplied position, returned unchanged in both the save and delete results; -1 when
	 * the extra is absent.
	 */
	private int index = -1;
	private String coverPath = "";	//封面本地路径
	/**
	 * At save time a non-empty coverPath takes priority: it is uploaded and this field is replaced
	 * with the uploaded URL before sending.
	 */
	private String coverUrl = "";	//封面网络路径
	private String routeName = "";
	private OkHttpClient client;
	/**
	 * Every network callback reports here instead of touching views, because OkHttp and the token
	 * thread call back off the main thread.
	 */
	private final MyHandler handler = new MyHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.act_way_add, null);
		setContentView(parentView);
		client = ((MyApplication) getApplication()).getClient();
		request = getIntent().getIntExtra("request", 0);
		boolean isEdit = request == MyConstant.RESULT_WAY_LOOK;
		index = getIntent().getIntExtra("index", -1);
		routeId = getIntent().getIntExtra("routeId", 0);
		// Count of routes the caller holds; with one or fewer, the delete button is hidden so the
		// last route cannot be removed here.
		int size = getIntent().getIntExtra("size", 0);
		// initViews reads request for the title and delete visibility, so request must be assigned
		// before this call.
		initViews(size);
		initReceiver();
		initSelectPic();
		if (isEdit) {
			// The loading animation stays up until postUI receives NET_OK or NET_FALSE for the
			// detail request.
			animDialog = MyTools.showAnim(this, getLayoutInflater());
			getRouteDetail(routeId);
		}else {
			// A new route starts with exactly one empty day, so an "add_scenic" broadcast for day
			// 1 has a list to land in.
			setListView2();
		}
	}
	/**
	 * Called only from postUI on NET_OK, after getRouteDetail has assigned mWayInfo; a null or
	 * empty cover leaves ivCover with its layout image.
	 */
	private void setViews(){
		etWayName.setText(mWayInfo.getRouteName());
		coverUrl = mWayInfo.getCover();
		if (coverUrl != null && coverUrl.length() > 0) {
			Picasso.with(this).load(coverUrl).placeholder(R.drawable.placeholder_300).into(ivCover);
		}
		setListView();
	}
	/**
	 * 获取线路详情
	 */
	private void getRouteDetail(int routeId){
		// With routeId 12 the URL is query_route_detail followed by "?routeId=12" and whatever
		// guideIdAndToken appends.
		String url = UrlTools.query_route_detail + "?routeId="+routeId + MyTools.guideIdAndToken(this);
		Log.w("hurry", "获取线路详情  routeId="+routeId);
		Request request = new Request.Builder().
				url(url).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry", "获取线路详情  onFailure");
				handler.sendEmptyMessage(MyConstant.NET_FALSE);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				Log.w("hurry", "获取线路详情  onResponse : "+result);
				try {
					JSONObject objResult = new JSONObject(result);
					// Any code other than 200, or a body that is not valid JSON, ends as
					// NET_FALSE, which closes the animation and shows a snackbar.
					if (objResult.getInt("code") == 200) {
						JSONObject object = objResult.getJSONObject("result");
						// Written on the OkHttp thread; it is read only after NET_OK arrives on
						// the main thread.
						mWayInfo = new Gson().fromJson(object.toString(), NewWayInfo.class);
						handler.sendEmptyMessage(MyConstant.NET_OK);
					}else {
						handler.sendEmptyMessage(MyConstant.NET_FALSE);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(MyConstant.NET_FALSE);
					e.printStackTrace();
				}
			}
		});
	}
	private void initViews(int size){
		ivCover = (ImageView) findViewById(R.id.iv_editRoute_cover);
		ImageView ivDelCover = (ImageView) findViewById(R.id.iv_editRoute_delCover);
		tvDel = (TextView) findViewById(R.id.tvDel_route_add);
		etWayName = (EditText) findViewById(R.id.et_addway_wayName);
		TextView tvSure = (TextView) findViewById(R.id.tvSure_add_way_);
		listWay = (RecyclerView) findViewById(R.id.listWay_main);
		MyTools.setRecyclerLin(this, listWay);			//设置Recycler样式
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack_way_add_main);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle_editRoute);
		tvTitle.setText(request == MyConstant.RESULT_WAY_ADD ? "添加线路" : "编辑线路");
		// Delete is hidden both when adding and when the caller holds one route or none.
		if (request == MyConstant.RESULT_WAY_ADD || size <= 1) {
			tvDel.setVisibility(View.GONE);
		}
		etWayName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false still lets the editor apply its default handling for the action
				// after the keyboard is hidden.
				if (actionId == EditorInfo.IME_ACTION_DONE){
					MyTools.hideKeyBord(NewEditRoute_Activity.this);
					v.clearFocus();
				}
				return false;
			}
		});
		
		tvDel.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivCover.setOnClickListener(this);
		ivDelCover.setOnClickListener(this);
	}
	
	private void setListView(){
		// In edit mode the server's branches become the day list, shared by reference with the
		// adapter.
		adapterInfo = mWayInfo.getBranchs();
		mAdapter = new RecyclerScenicParent_Adapter(this, adapterInfo,routeId);
		listWay.setAdapter(mAdapter);
	}
	private void setListView2(){
		adapterInfo = new ArrayList<>();
		List<NewScenicInfo> childInfos = new ArrayList<>();
		adapterInfo.add(childInfos);
		mAdapter = new RecyclerScenicParent_Adapter(this, adapterInfo,routeId);
		listWay.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack_way_add_main:
			finish();
			break;
		case R.id.iv_editRoute_cover:
			//设置封面
			MyTools.hideInput(this, etWayName);
			// The popup and ll_popup are built once in initSelectPic, which onCreate runs before
			// any click can arrive.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.iv_editRoute_delCover:
			//删除封面
			coverPath = "";
			coverUrl = "";
			ivCover.setImageResource(R.drawable.placeholder_300);
			break;
		case R.id.tvDel_route_add:
			// Disabled so repeated taps cannot open several dialogs; it is re-enabled on cancel,
			// on confirm, and by the delete result messages.
			tvDel.setClickable(false);
			showDelDialog();
			break;
		case R.id.tvSure_add_way_:
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order, and only the first failure is shown: name, then a cover, then at least
	 * one spot in any day.
	 */
	private void initData() {
		routeName = etWayName.getText().toString();
		if (routeName.length() == 0) {
			MyTools.showSnackShort(parentView, "请输入路线名！");
		}else if (coverPath.length()== 0 && coverUrl.length() == 0) {
			MyTools.showSnackShort(parentView, "请设置封面！");
		}else if (! isAddScenic(RecyclerScenicParent_Adapter.datas)) {
			MyTools.showSnackShort(parentView, "请至少添加一个景点！");
		}else {
			// Opens the ProgressDialog built by onCreateDialog; it is dismissed by the
			// TOKEN_FALSE, NET_OK2 and NET_FALSE2 messages.
			showDialog(1);
			// A new local cover goes through getToken, then TOKEN_OK, upLoadPic, UPLOAD_PIC_OK and
			// finally wrapData; an existing coverUrl skips straight to wrapData.
			if (coverPath.length() > 0) {
				getToken();
			}else {
				wrapData();
			}
		}
	}
	//封装数据
	private void wrapData(){
		List<WayInfo> wayInfo = new ArrayList<>();
		List<NewScenicInfo> newScenicInfos = new ArrayList<>();
		for (int i = 0; i < RecyclerScenicParent_Adapter.datas.size(); i++) {
			List<NewScenicInfo> infos = RecyclerScenicParent_Adapter.datas.get(i);
			newScenicInfos.addAll(infos);
		}
		for (int a = 0; a < newScenicInfos.size(); a ++) {
			NewScenicInfo _info = newScenicInfos.get(a);
			WayInfo _wayInfo = new WayInfo(_info.getBranchId(), _info.getCityName(), _info.getScenicName(),
					"", _info.getScenicExp(), _info.getDay(), Integer.valueOf(_info.getScenicId()), _info.getScenicType(),
					0, _info.getRouteId());
			wayInfo.add(_wayInfo);
		}
		// routeId is 0 for a new route because that is the default of the "routeId" extra.
		sendInfo = new WaySendInfo(routeId, routeName, wayInfo, coverUrl);
		postRouteJson();
	}
	
	private String initJsonData(){
		JSONObject object = new JSONObject();
		try {
			// The route is serialized to a JSON string and stored as a string value, so the server
			// receives it nested as text inside the outer object.
			object.put("routeJson", new Gson().toJson(sendInfo));
			object.put("guideId", MyTools.getGuideId(this));
			object.put("token",MyTools.getToken(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put throws, the object built so far is still returned and posted.
		return object.toString();
	}
	
	public void postRouteJson(){
		String json = initJsonData();
		Log.w("hurry", "提交数据："+new Gson().toJson(sendInfo));
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
		final Request request = new Request.Builder()
				.url(UrlTools.save_shop_routelist)
				.post(body)
				.build();
		((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry", "保存失败 ："+e.getMessage());
				handler.sendEmptyMessage(MyConstant.NET_FALSE2);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				Log.w("hurry", "onResponse ："+result);
				try {
					JSONObject object = new JSONObject(result);
					// On success the "result" object travels in msg.obj to NET_OK2; on a non-200
					// code the server's "message" becomes the snackbar text, while transport or
					// parse failures send no obj and the generic text is shown.
					if (object.getInt("code") == 200) {
						 Log.w("hurry", "保存成功");
						 JSONObject objRoute = object.getJSONObject("result");
						Message msg = Message.obtain();
						msg.what = MyConstant.NET_OK2;
						msg.obj = objRoute;
						handler.sendMessage(msg);
					}else {
						Message msg = Message.obtain();
						msg.what = MyConstant.NET_FALSE2;
						msg.obj = object.getString("message");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MyConstant.NET_FALSE2);
				}
			}
		});
	}
	
	//删除线路
	private void delRoute(){
		// Deletion is a GET carrying routeId and credentials; the outcome arrives as NET_OK3 or
		// NET_FALSE3.
		String url = UrlTools.del_shop_route + "?routeId="
				+ routeId + MyTools.guideIdAndToken(this);
		Request request = new Request.Builder().url(url).build();
		((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessage(MyConstant.NET_FALSE3);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				Log.w("hurry", "删除线路 routeId:"+routeId +"  \nresult:"+result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 200) {
						handler.sendEmptyMessage(MyConstant.NET_OK3);
					}else {
						handler.sendEmptyMessage(MyConstant.NET_FALSE3);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(MyConstant.NET_FALSE3);
					e.printStackTrace();
				}
			}
		}); 
	}
	/**
	 * True only when the list is non-null and at least one day is non-empty. [[],[a],[]] gives
	 * emptyDays 2 against size 3, so true; [[],[]] gives 2 against 2, so false; null or empty
	 * gives false.
	 */
	private boolean isAddScenic(List<List<NewScenicInfo>> data){
		boolean hasScenic = false;
		int emptyDays = 0;
		if (data != null && data.size() != 0) {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).size() == 0) {
					emptyDays ++;
				}
			}
			hasScenic = emptyDays != data.size();
		}
		return hasScenic;
	}
	private void initReceiver(){
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts arriving before the adapter exists are dropped, for example while
				// edit-mode details are still loading.
				if (intent.getAction() == null || adapterInfo == null || mAdapter == null) {
					return;
				}
				switch (intent.getAction()) 
				{
				case "add_scenic":{	//添加景点
					Object extra = intent.getSerializableExtra("info");
					if (!(extra instanceof NewScenicInfo)) {
						break;
					}
					NewScenicInfo info = (NewScenicInfo) extra;
					int day = info.getDay();
					// day is 1-based: with 3 days, day 3 goes into index 2, while day 0 or day 4
					// is ignored.
					if (day < 1 || day > adapterInfo.size()) {
						break;
					}
					adapterInfo.get(day - 1).add(info);
					mAdapter.notifyDataSetChanged();
				}
					break;
				case "del_scenic":	//删除景点
					break;
				case "add_oneday":{	//添加一天
					Log.w("hurry", "添加一天成功");
					// "day" is an insertion index from 0 to size, defaulting to size, which
					// appends. With 2 days, a value of 1 puts a new empty day between them.
					int index = intent.getIntExtra("day", adapterInfo.size());
					if (index < 0 || index > adapterInfo.size()) {
						break;
					}
					adapterInfo.add(index, new ArrayList<NewScenicInfo>());
					mAdapter.notifyDataSetChanged();
					listWay.scrollToPosition(index);
					}
					break;
				case "del_oneday":	//删除一天
					break;
				default:
					break;
				}
			}
		};
		// Registered here for the activity's lifetime and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("add_scenic");
		filter.addAction("del_scenic");
		filter.addAction("add_oneday");
		registerReceiver(receiver, filter);
	}
	//删除线路弹框
		private void showDelDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View _view = LayoutInflater.from(this).inflate(R.layout.dialog_del_pic, null);
			builder.setView(_view);
			Dialog dialog = builder.create();
			// Not cancelable, so only the two buttons close it, and each restores tvDel's
			// clickability.
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.show();
			//修改弹出框的大小
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// 280 dp is converted to pixels and applied after show().
			params.width = MyTools.dip2px(280, this);
			dialog.getWindow().setAttributes(params);
			
			TextView tvMessage = (TextView) _view.findViewById(R.id.tvDialog_del_message);
			tvMessage.setText("确认删除该路线?");
			TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
			TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);
			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					tvDel.setClickable(true);
					dialog.dismiss();
				}
			});
			tvSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The delete request is asynchronous; the dialog closes at once and the result
					// is handled in postUI.
					delRoute();
					tvDel.setClickable(true);
					dialog.dismiss();
				}
			});
		}
		
		
		
		/**
		 * Set in takeCameraOnly and read back when the camera returns, since the photo is written
		 * to this URI instead of being returned in the result data.
		 */
		private Uri imageUri;
		
		 /**
		     * 拍照的请求标志
		     */
		    private static final int CAMERA_REQUEST_CODE = 4;
		    
		    private PopupWindow pop = null;
			private LinearLayout ll_popup;
			
		    private Uri imageCropUri;
		    /**
		     * The three request codes (2 gallery, 3 crop, 4 camera) must stay distinct because
		     * onActivityResult routes on them.
		     */
		    private static final int IMAGE_REQUEST_CODE = 2;
		    private static final int CAMERA_CROP_CODE = 3;
			
	    /**
	     * Builds the cover-source popup once; the empty background drawable and outside-touchable
	     * flag let a tap outside dismiss it.
	     */
	    public void initSelectPic(){
	    	pop = new PopupWindow(this);
	        View view = getLayoutInflater().inflate(R.layout.plugin_popupwindows, null);
	        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
	        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	        pop.setBackgroundDrawable(new BitmapDrawable());
	        pop.setFocusable(true);
	        pop.setOutsideTouchable(true);
	        pop.setContentView(view);

	        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
	        Button btnCamera = (Button) view .findViewById(R.id.item_popupwindows_camera);
	        Button btnPhoto = (Button) view .findViewById(R.id.item_popupwindows_Photo);
	        Button btnCancel = (Button) view .findViewById(R.id.item_popupwindows_cancel);
	        parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
	        btnCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takeCameraOnly();
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
	        btnPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // 调用系统相册
			        Intent intent;
			        // Below API 19 a generic GET_CONTENT for images is used; from 19 on, a PICK
			        // from the MediaStore image collection is used.
			        if (Build.VERSION.SDK_INT < 19) {
			            intent = new Intent(Intent.ACTION_GET_CONTENT);
			            intent.setType("image/*");
			        } else {
			            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			        }
			        startActivityForResult(intent, IMAGE_REQUEST_CODE);

			        overridePendingTransition(R.anim.activity_translate_in,
			                R.anim.activity_translate_out);
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
	        btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
	    }
	    /**
	     * 拍照
	     */
	    private void takeCameraOnly() {
	        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	        intent.putExtra("return-data", false);
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	        intent.putExtra("noFaceDetection", true); // no face detection
	          //Android7.0要用FileProvider来生成Uri
	        if (Build.VERSION.SDK_INT >= 24) {
	        	imageUri = FileProvider.getUriForFile(this,
	                    "com.mimenix.fileprovider",
	                    new File(getPicPath()));
			}else {
				imageUri = Uri.fromFile(new File(getPicPath()));
			}
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	        startActivityForResult(intent, CAMERA_REQUEST_CODE);
	    }
	    /**
	     * 获取图片存放地址
	     */
	    private String getPicPath() {
	        // 照片命名
	        File out = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	        // Uses the current time in milliseconds as the file name, so each capture gets its own
	        // file.
	        String fileName = "" + System.currentTimeMillis();
	        return out.getPath() + File.separator + fileName + ".jpg";
	    }
	    /**
	     * Camera and gallery results both feed the crop step, and only the crop result changes the
	     * cover.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        Log.w("hurry", "requestCode = "+requestCode +"  /  resultCode = "+resultCode);
	        switch (requestCode) {
	        // 如果是调用相机拍照时
	        case CAMERA_REQUEST_CODE:
	            startPhotoZoom(imageUri);
	            break;
	        case IMAGE_REQUEST_CODE: {
	        	Log.w("hurry", "2");
	            if (data != null) {
	                startPhotoZoom(data.getData());
	            }
	        }
	        break;
	     // 取得裁剪后的图片
	        case CAMERA_CROP_CODE:{
	        	Log.w("hurry", "3");
	            if (data != null) {
	                Bundle extras = data.getExtras();
	                if (extras != null) {
	                   // The bitmap is read from the "data" extra because startPhotoZoom asks the
	                   // crop activity for return-data.
	                   Bitmap bitmap = extras.getParcelable("data");
	                   String _path = saveBitmapFile(bitmap);
	                   if (_path.length() > 0) {	//保存失败时封面不变
	                       coverPath = _path;
	                       ivCover.setImageBitmap(bitmap);
	                   }
	                }
	            }
	        }
	        break;
	        default:
	            break;
	        }
	    }
	    /**
	     * 保存bitmap为图片
	     */
	    public String saveBitmapFile(Bitmap bitmap){
	    	File out = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	    	String path = out.getPath() + File.separator + System.currentTimeMillis() + ".png";
	        File file=new File(path);//将要保存图片的路径
	        try {
	            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	            bos.flush();
	            bos.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	            return "";	//没有保存成功，不作封面
	        }
	        return path;
	    }
	    /**
	     * 裁剪图片方法实现
	     */
	    public void startPhotoZoom(Uri uri) {
	        if (uri != null) {
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        intent.setDataAndType(uri, "image/*");
	        intent.putExtra("crop", "true");
	        // aspectX aspectY 是宽高的比例
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        // outputX outputY 是裁剪图片宽高
	        intent.putExtra("outputX", 340);
	        intent.putExtra("outputY", 340);
	        intent.putExtra("return-data", true);
	         startActivityForResult(intent, CAMERA_CROP_CODE);
	        }
	    }
	    /**
	     * 获取上传凭证
	     */
	    private String mToken = "",mKey = "";
	    private void getToken(){
	    	// execute() blocks, so the request runs on its own thread instead of through enqueue.
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					String _url = UrlTools.upload_token + "?count=1&plat=2&type=1" + MyTools.guideIdAndToken(NewEditRoute_Activity.this);
					Request request = new Request.Builder().url(_url).build();
					try {
						Response response = ((MyApplication) getApplication()).getClient().newCall(request).execute();
						String result = response.body().string();
						Log.w("hurry", "获取上传凭证 返回");
						JSONObject _json = new JSONObject(result);
						if (_json.getInt("code") == 200) {
							JSONObject object = _json.getJSONObject("result");
							mToken = object.getString("token");
							JSONArray array = object.getJSONArray("keys");
							// Each pass overwrites mKey, so it ends up holding the last entry of
							// "keys"; with count=1 that is the only one.
							for (int i = 0; i < array.length(); i++) {
								mKey = array.getString(i);
							}
							handler.sendEmptyMessage(MyConstant.TOKEN_OK);
						}else {
							Log.w("hurry", "上传凭证获取失败");
							handler.sendEmptyMessage(MyConstant.TOKEN_FALSE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(MyConstant.TOKEN_FALSE);
					}
				}
			}).start();
	    }
	  //上传图片
		private void upLoadPic(){
			Log.w("hurry", "上传照片");
			UploadManager uploadManager = new UploadManager();
			File file = new File(coverPath);
			// The upload key is mKey plus the file extension: mKey "abc" and a path ending
			// "/123.png" give "abc.png".
			String last = coverPath.substring(coverPath.lastIndexOf("."));
			Log.w("hurry", "文件后缀名："+last);
			uploadManager.put(file, mKey + last, mToken, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject res) {
					if (!info.isOK()) {	//封面上传失败
						handler.sendEmptyMessage(MyConstant.NET_FALSE2);
						return;
					}
					// The public cover URL is the upload host plus the key the service returned;
					// UPLOAD_PIC_OK then triggers wrapData.
					coverUrl = UrlTools.qiniu_host + key;
					Log.w("hurry", "coverUrl " + coverUrl);
					handler.sendEmptyMessage(MyConstant.UPLOAD_PIC_OK);
				} }, null);
		}
		
		//处理创建的Message
		private void postUI(Message msg){
			switch (msg.what) 
			{
			case MyConstant.NET_OK:
				if (animDialog != null) {
					animDialog.dismiss();
					// Set to null after dismissing, so a later message does not dismiss it again.
					animDialog = null;
				}
				setViews();
				break;
			case MyConstant.TOKEN_OK:	//获取凭证成功
				upLoadPic();
				break;
			case MyConstant.NET_FALSE:	//获取路线详情失败
				if (animDialog != null) {
					animDialog.dismiss();
					animDialog = null;
				}
				Snackbar.make(listWay, "请检查网络后重试！", Snackbar.LENGTH_SHORT).show();
				break;
			case MyConstant.TOKEN_FALSE:	//获取封面上传Token失败
				if (dialog != null) {
					dialog.dismiss();
				}
				MyTools.showSnackShort(parentView, "获取上传封面TOKEN失败");
				break;
			case MyConstant.UPLOAD_PIC_OK:	//封面上传成功
				//上传成功，来封装数据
				wrapData();
				break;
			case MyConstant.NET_OK2:	//提交成功
				if (dialog != null) {
					dialog.dismiss(); dialog = null;
				}
				JSONObject objRoute = (JSONObject) msg.obj;
				Log.w("hurry", "成功返回的JSONObject："+objRoute.toString());
				RouteInfo routeInfo = new Gson().fromJson(objRoute.toString(), RouteInfo.class);
				
				Intent intent = new Intent();
				intent.putExtra("data", routeInfo);
				intent.putExtra("index", index);
				// The result code is the request code this screen was opened with, and the data
				// carries the saved route and the caller's index.
				setResult(request, intent);
				finish();
				break;
			case MyConstant.NET_FALSE2:	//提交失败
				if (dialog != null) {
					dialog.dismiss();
				}
				MyTools.showSnackShort(parentView, 
						msg.obj == null ? "保存失败,请检查网络" : msg.obj.toString());
				break;
			case MyConstant.NET_OK3:	//删除成功
				tvDel.setClickable(true);
				Intent intentDel = new Intent();
				intentDel.putExtra("index", index);
				intentDel.putExtra("routeId",routeId);
				// Deletion reports RESULT_WAY_DEL with both index and routeId so the caller can
				// drop the entry.
				setResult(MyConstant.RESULT_WAY_DEL, intentDel);
				
				finish();
				break;
			case MyConstant.NET_FALSE3:	//删除失败
				tvDel.setClickable(true);
				MyTools.doToastShort(this,"删除失败");
				break;
			default:
				break;
			}
		}
		
		
		/**
		 * Holds the activity weakly, so messages that arrive after the activity is gone are
		 * dropped instead of keeping it alive.
		 */
		private static class MyHandler extends Handler{
			private WeakReference<NewEditRoute_Activity> mActivity;
			MyHandler(NewEditRoute_Activity av){
				mActivity = new WeakReference<NewEditRoute_Activity>(av);
			}
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (mActivity.get() != null) {
					mActivity.get().postUI(msg);
				}
			}
		}
		@Override
		protected Dialog onCreateDialog(int id) {
			// The id is ignored: one ProgressDialog is built on first use and the same instance is
			// returned afterwards.
			if (dialog == null) {
				dialog = new ProgressDialog(this);
				dialog.setTitle("添加线路");
				dialog.setMessage("正在提交..");
				dialog.setCancelable(false);
			}
			return dialog;
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(receiver);
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			// Analytics pause and resume are reported only on API levels above 21.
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
		
		/**
		 * Created in setListView or setListView2; it stays null until then, which the receiver
		 * checks before using it.
		 */
		private RecyclerScenicParent_Adapter mAdapter;
		

}
