/*
 * Shows the detail page of one scenic spot or restaurant, fetched from the server by the id and
 * type in the launching intent. onStart sends an OkHttp request. Its callback runs off the main
 * thread, stores the parsed ScenicDetail_info in mInfos and posts NET_OK or NET_FALSE to handler.
 * On the main thread, handler then either fills the views through setViews or shows the error
 * state. The map view is given the activity's lifecycle calls, and the add button hands the shown
 * item back to the caller with result code 204.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.info.ScenicDetail_info;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ScenicDetail_Activity extends Activity implements View.OnClickListener{

	private TextView tvLoad, tvTitle, tvPicNums, tvPlayHours, tvScenicDesc,
			tvMobile, tvAddress, tvWorkTime, tvScore, tvDescTitle;
	private ImageView ivBack, ivPic, ivStar1, ivStar2, ivStar3, ivStar4,
			ivStar5, ivLoad;
	private Button btnAddScenic;
	private LinearLayout linLoad;
	private AMap mMap;
	private MapView mMapView;
	private ProgressBar progressBar = null;
	private int scenicId = 0, scenicType = 1, fromType = 0; // 景点类型：1，景点；2，餐厅
	/**
	 * Written on the OkHttp callback thread and read on the main thread only after the NET_OK
	 * message, so setViews always sees it set. The add button checks for null because it can be
	 * tapped before any reply arrives.
	 */
	private ScenicDetail_info mInfos;
	/**
	 * Image URLs split from the detail's image string; null until the first successful reply,
	 * which the picture click checks.
	 */
	private String[] pics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_scenicdetail);
		// Read with a default of 0, so when the extra is absent the initial value 1 is replaced by
		// 0, and 0 is what the request sends as scenicType.
		scenicType = getIntent().getIntExtra("scenicType", 0);
		fromType = getIntent().getIntExtra("fromType", 0);

		initView();
		// Must follow initView, which finds mMapView; the map view gets the saved state here
		// before onStart calls getMap.
		mMapView.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mMap == null) {
			mMap = mMapView.getMap();
		}
		// The detail is requested on every onStart, so coming back from the picture viewer fetches
		// it again and runs setViews again.
		scenicId = getIntent().getIntExtra("scenicId", 0);
		getScenicDetail();
	}

	private void setViews() {

		Log.w("hurry", "成功4");

		tvTitle.setText(mInfos.getTitle());
		// An empty image string still splits into one empty element, which the check before
		// loading the first picture skips; "a.jpg;b.jpg" gives two entries and the label "2张".
		pics = mInfos.getScenicImages().split(";");
		tvPicNums.setText(pics.length + "张");
		// Each text field falls back when its value is null or empty: blank for the advised play
		// time, "(无)" for the description, phone, address and hours.
		tvPlayHours
				.setText(mInfos.getAdviseTime() == null
						|| mInfos.getAdviseTime().length() == 0 ? ""
						: "建议游玩时间：" + mInfos.getAdviseTime());
		setStar();
		tvScenicDesc
				.setText(mInfos.getScenicDesc() == null
						|| mInfos.getScenicDesc().length() == 0 ? "(无)"
						: mInfos.getScenicDesc());
		tvMobile.setText(mInfos.getPhoneNumber() == null
				|| mInfos.getPhoneNumber().length() == 0 ? "(无)" : mInfos
				.getPhoneNumber());
		tvAddress.setText(mInfos.getAddress() == null
				|| mInfos.getAddress().length() == 0 ? "(无)" : mInfos
				.getAddress());

		// Semicolons separate periods of business hours and each becomes a line break, so
		// "9:00-12:00;14:00-18:00" shows on two lines.
		tvWorkTime.setText(mInfos.getBusinessHours() == null
				|| mInfos.getBusinessHours().length() == 0 ? "(无)" : mInfos
				.getBusinessHours().replaceAll(";", "\n"));

		// Only the first image is shown here, with a width suffix from MyTools appended to its
		// URL; Picasso neither reads from nor writes to its memory cache for it.
		if (pics.length > 0 && pics[0].length() > 0) {
			Picasso.with(ScenicDetail_Activity.this)
					.load(pics[0] + MyTools.qiniu2_w_500())
					.placeholder(R.drawable.placeholder_16_9)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.into(ivPic);
		}

		// Both coordinate strings must be non-empty. Then the map gets a marker titled with the
		// name and centres on it at zoom 13; otherwise the map view is hidden and cleared. Both
		// branches remove the loading overlay and spinner.
		if (mInfos.getLatitude() != null && mInfos.getLongitude() != null
				&& mInfos.getLatitude().length() != 0
				&& mInfos.getLongitude().length() != 0) {
			Log.w("hurry", "展示地图");
			LatLng latLng = new LatLng(Double.valueOf(mInfos.getLatitude()),
					Double.valueOf(mInfos.getLongitude()));
			mMap.addMarker(new MarkerOptions().position(latLng)
					.title(mInfos.getTitle()).visible(true));
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));

			linLoad.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {
			Log.w("hurry", "隐藏地图");
			mMapView.setVisibility(View.GONE);
			mMap.clear();
			linLoad.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}

	}

	private void setStar() {

		// The score string is parsed as a double, and each star turns red once the score reaches
		// its position. For example, "3.5" shows "3.5分" with three red stars and two empty ones; a
		// fraction never lights a partial star.
		double star = Double.valueOf(mInfos.getStar());

		tvScore.setText(star + "分");
		ivStar1.setImageResource(star >= 1 ? R.drawable.star_red_big
				: R.drawable.star_null_big);
		ivStar2.setImageResource(star >= 2 ? R.drawable.star_red_big
				: R.drawable.star_null_big);
		ivStar3.setImageResource(star >= 3 ? R.drawable.star_red_big
				: R.drawable.star_null_big);
		ivStar4.setImageResource(star >= 4 ? R.drawable.star_red_big
				: R.drawable.star_null_big);
		ivStar5.setImageResource(star >= 5 ? R.drawable.star_red_big
				: R.drawable.star_null_big);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ivBack_scenicDetail:

			finish();
			break;

		case R.id.iv_scenicDetail_pic:

			// Tapping the picture before the detail has loaded does nothing, because pics is still
			// null.
			if (pics != null && pics.length != 0) {
				Intent intent = new Intent(this, LookPics.class);
				// The whole URL array is handed to LookPics, with an empty comment.
				intent.putExtra("pics", pics);
				intent.putExtra("comment", "");
				startActivity(intent);
			}

			break;

		case R.id.btn_scenicDetail_addScenic:

			if (mInfos != null) {

				Intent intentResult = new Intent();
				intentResult.putExtra("scenicId", mInfos.getId());
				intentResult.putExtra("scenicName", mInfos.getTitle());
				// city is passed back unchanged from the intent that started this activity,
				// together with the item's id and title under result code 204.
				intentResult.putExtra("city", getIntent().getStringExtra("city"));
				this.setResult(204, intentResult);
				this.finish();
			}

			break;

		default:
			break;
		}
	}

	private void getScenicDetail() {

		// The id and type go as query parameters, e.g. scenicId 12 and scenicType 2 give
		// "?scenicId=12&scenicType=2".
		String url = UrlTools.scenic_detail + "?scenicId="
				+ scenicId + "&scenicType=" + scenicType;
		Log.w("hurry", "获取景点详情：url=" + url);
		Request request = new Request.Builder().url(url).build();
		
		((MyApplication)getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry", "获取景点详情:onFailure");
				handler.sendEmptyMessage(MyConstant.NET_FALSE);
			}
			
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// A reply whose code is not 200, or whose JSON lacks code or result, ends as
				// NET_FALSE, as does a failed connection.
				String result = response.body().string();
				Log.w("hurry", "获取景点详情:onResponse = " + result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 200) {
						mInfos = new Gson().fromJson(object.getJSONObject(
								"result").toString(), ScenicDetail_info.class);
						handler.sendEmptyMessage(MyConstant.NET_OK);

					} else {
						handler.sendEmptyMessage(MyConstant.NET_FALSE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MyConstant.NET_FALSE);
				}
			}
		});
		
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.progress_scenicDetail);
		tvDescTitle = (TextView) findViewById(R.id.tv_scenicdetail_descTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack_scenicDetail);
		ivPic = (ImageView) findViewById(R.id.iv_scenicDetail_pic);
		ivStar1 = (ImageView) findViewById(R.id.ivStar_scenicDetail_1);
		ivStar2 = (ImageView) findViewById(R.id.ivStar_scenicDetail_2);
		ivStar3 = (ImageView) findViewById(R.id.ivStar_scenicDetail_3);
		ivStar4 = (ImageView) findViewById(R.id.ivStar_scenicDetail_4);
		ivStar5 = (ImageView) findViewById(R.id.ivStar_scenicDetail_5);
		tvTitle = (TextView) findViewById(R.id.tvTitle_scenicDetail);
		tvPicNums = (TextView) findViewById(R.id.tv_scenicDetail_picNum);
		tvPlayHours = (TextView) findViewById(R.id.tv_scenicDetail_playHours);
		tvScore = (TextView) findViewById(R.id.tv_scenicDetail_score);
		tvScenicDesc = (TextView) findViewById(R.id.tv_scenicDetail_desc);
		tvMobile = (TextView) findViewById(R.id.tv_scenicDetail_mobile);
		tvAddress = (TextView) findViewById(R.id.tv_scenicDetail_address);
		tvWorkTime = (TextView) findViewById(R.id.tv_scenicDetail_workTime);
		btnAddScenic = (Button) findViewById(R.id.btn_scenicDetail_addScenic);
		mMapView = (MapView) findViewById(R.id.mapView_scenicDetail);
		linLoad = (LinearLayout) findViewById(R.id.linLoad_scenicDetail);
		tvLoad = (TextView) findViewById(R.id.tvLoad_scenicDetail);
		ivLoad = (ImageView) findViewById(R.id.ivLoad_scenicDetail);

		ivBack.setOnClickListener(this);
		ivPic.setOnClickListener(this);
		btnAddScenic.setOnClickListener(this);
		

		// scenicType 2 relabels the button and description heading for a restaurant; fromType 2
		// hides the add button, so nothing can be returned to the caller from this page.
		if (scenicType == 2) {
			btnAddScenic.setText("添加餐厅");
			tvDescTitle.setText("餐厅说明");
		}
		
		if (fromType == 2) {
			btnAddScenic.setVisibility(View.GONE);
		}
			

		// The header picture is sized to the full screen width and 0.6 of it in height, cropped to
		// fill. For example, 1080 pixels wide gives 648 high. RelativeLayout params are used for
		// it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		double f = 0.6;

		 ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		 ivPic.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,
		 (int) (screenWidth * f)));

	}

	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled there; the network callback uses it to move results onto the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyConstant.NET_OK:

				setViews();
				Log.w("hurry", "成功3");

				break;

			case MyConstant.NET_FALSE:

				// On failure the spinner is hidden and the error text and image are shown; linLoad
				// is not hidden here.
				progressBar.setVisibility(View.GONE);
				tvLoad.setVisibility(View.VISIBLE);
				ivLoad.setVisibility(View.VISIBLE);
				ivLoad.setImageResource(R.drawable.scenic_detail_err);

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view is destroyed after the activity's own onDestroy, and the content is then
		// replaced by an empty layout.
		mMapView.onDestroy();
		setContentView(R.layout.view_null);
	}

	/**
	 * Resume, pause and state saving are forwarded to the map view so that it follows the
	 * activity's lifecycle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
}
