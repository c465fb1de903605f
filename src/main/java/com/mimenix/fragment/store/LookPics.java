/*
 * Shows a set of remote pictures in a swipeable full-screen pager with an optional caption and a
 * position counter. onCreate binds the views, then initData reads the start index, caption and
 * picture URLs from the intent. It builds one PhotoView per URL and hands them to MyPageAdapter.
 * The adapter does not load images: a Runnable on the shared Handler fills the views one at a
 * time, 150 ms apart, starting from the first picture whatever the start index.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.my_pictools.PhotoView;
import com.mimenix.my_pictools.ViewPagerFixed;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LookPics extends Activity{

	private ArrayList<View> listViews = null;
	private ViewPagerFixed pager;
	private MyPageAdapter adapter;
	private ImageView ivLoad,ivBlack;
	private EditText tvComment;
	private ImageView ivBack;
	private TextView tvIndex;
	/**
	 * index is the page shown first; mIndex is the next picture the loader will fetch.
	 */
	private int index = 0;
	private String comment = "";
	private Handler handler = new Handler();
	private int mIndex = 0;
	private String[] pics;
	/**
	 * Loads pics[mIndex] into its view with memory caching turned off, then reschedules itself
	 * until every picture is requested; with 3 pictures the loads start at about 150, 300 and 450
	 * ms. After the last one the handler is set to null, so nothing may post to it afterwards.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Picasso.with(LookPics.this)
					.load(pics[mIndex]+"?imageView2/3/w/500")
					.placeholder(R.drawable.look_pic_place)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.into((ImageView) listViews.get(mIndex));
			mIndex++;
			if (mIndex<pics.length){
				handler.postDelayed(this, 150);
			}else {
				Log.w("hurry", "加载图片完成 Picasso");
				handler.removeCallbacks(runnable);
				handler = null;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		MyTools.setTheme(this);
		setContentView(R.layout.act_look_guidepic);

		initViews();
		
		pager = (ViewPagerFixed) findViewById(R.id.vp_guide_pics);
		pager.setOnPageChangeListener(pageChangeListener);
		initData();
	}
	private void initViews(){
		ivLoad = (ImageView) findViewById(R.id.ivLoad_lookpic);
		ivBlack = (ImageView) findViewById(R.id.ivComment_black_bac);
		tvComment = (EditText) findViewById(R.id.tvComment_lookpics);
		ivBack = (ImageView) findViewById(R.id.ivBack_lookpics);
		tvIndex = (TextView) findViewById(R.id.tvIndex_lookpics);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initData(){
		index = getIntent().getIntExtra("index", 0);
		comment = getIntent().getStringExtra("comment");
		// The caption extra must be present, since its length is read directly; an empty caption
		// hides both the text and its dark backing.
		if (comment.length() == 0){
			ivBlack.setVisibility(View.GONE);
			tvComment.setVisibility(View.GONE);
		}else {
			tvComment.setText(comment);
		}
		listViews = new ArrayList<View>(); 
		
		pics = getIntent().getStringArrayExtra("pics");
		// pics must hold at least one URL, because the loader always starts at index 0 of both
		// pics and listViews.
		for(int i = 0; i < pics.length; i++) {
			PhotoView img = new PhotoView(this); 
			img.setBackgroundColor(0xff000000);
			img.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			Log.w("hurry", pics[i] +"?imageView2/3/w/500");
			listViews.add(img);
		}

		setView();
		// The counter is 1-based, so index 0 of 5 shows 1/5; onPageSelected keeps it current as
		// pages change.
		tvIndex.setText((index+1)+ "/" +pics.length);
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			Log.w("hurry", "onPageSelected");
			tvIndex.setText((position+1) + "/" + pics.length);
		}
		
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	private void setView(){
		adapter = new MyPageAdapter(listViews);
		pager.setAdapter(adapter); 
		pager.setPageMargin(getResources().getDimensionPixelOffset(
				R.dimen.ui_10_dip));  
		
		// Selecting the start page before loading only changes which view is shown first; the
		// loader still begins with the first picture.
		pager.setCurrentItem(index);
		
		handler.postDelayed(runnable, 150);
	}
	/**
	 * Serves the prebuilt views, one per page; size is fixed at construction, so later changes to
	 * the list are not reflected in getCount.
	 */
	class MyPageAdapter extends PagerAdapter{
		private ArrayList<View> listViews;// content
		private int size;// 页数
 
		public MyPageAdapter(ArrayList<View> listViews) {// 构造函数
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}
 
		public int getCount() {// 返回数量
			return size;
		}
 
		/**
		 * 在PagerAdapter类，有一个方法叫getItemPosition，需要注意。
		 * 这个方法用来判断要显示的view是不是需要更新，如果这个方法的返回值是 POSITION_UNCHANGED（默认值）
		 * ，说明view不需要更新；如果是POSITION_NONE，说明view需要更新，更新过程在 下面两个方法中
		 * destroyItem,instantiateItem
		 */
		@Override
		public int getItemPosition(Object object) {
			// Always returns POSITION_NONE, so any data-set change makes the pager remove and
			// re-add every page.
			return POSITION_NONE;
		}
 
		public void destroyItem(View container, int position, Object object) {// 删除一个对象
			// 删除一个view
			((ViewPagerFixed) container).removeView(listViews.get(position % size));
		}
 
		@Override
		public void finishUpdate(View container) { 
		}
 
		@Override
		public Object instantiateItem(View container, int position) {// 实例化一个实体（类似list的item）
			// Any exception from addView, such as the view still having a parent, is ignored, and
			// the same view is still returned as the page key.
			try {
				((ViewPagerFixed) container).addView(listViews.get(position % size), 0);
			} catch (Exception e) { 
			}
			return listViews.get(position % size);
		}
 
		@Override
		public boolean isViewFromObject(View view, Object object) { 
			// Pages are keyed by the view itself, which matches what instantiateItem returns.
			return view == object;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Swaps in an empty layout while the activity is torn down.
		setContentView(R.layout.view_null);
		
	}

}
