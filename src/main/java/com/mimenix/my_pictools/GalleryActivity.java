/*
 * Shows a full-screen pager over the images in AlxBitmapUtils.selectPics, with one zoomable
 * PhotoView built per entry at creation time. listViews and selectPics are kept index-aligned, so
 * a page's position is also its entry's index, and the delete button relies on this to remove both
 * together. The page counter is redrawn on every page change and after each delete, and the screen
 * closes when the last image is deleted.
 */
package com.mimenix.my_pictools;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 大图预览已选的图片（AlxBitmapUtils.selectPics），可删除当前这张。
 * extra "ID"：从第几张开始（从0数），"position"：同一张从1数，显示在页码里。
 * 删除直接改 selectPics；删完最后一张就返回。
 */
public class GalleryActivity extends Activity {

    private ViewPagerFixed pager;
    private TextView tvIndex;
    private TextView tvDel;
    private ImageView ivBack;
    /**
     * Pages in selectPics order; index i shows selectPics.get(i).
     */
    private ArrayList<View> listViews = new ArrayList<View>();
    private GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_gallery);
        pager = (ViewPagerFixed) findViewById(R.id.vp_gallery);
        tvIndex = (TextView) findViewById(R.id.tvIndex_gallery);
        tvDel = (TextView) findViewById(R.id.tvDel_gallery);
        ivBack = (ImageView) findViewById(R.id.ivBack_gallery);

        int width = MyTools.getScreenWith(this);
        int height = MyTools.getScreenHeight(this);
        // Picasso scales each image down, never up, to fit inside the screen size, so a large
        // photo is not decoded at full resolution.
        for (int i = 0; i < AlxBitmapUtils.selectPics.size(); i++) {
            PhotoView img = new PhotoView(this);
            img.setBackgroundColor(0xff000000);
            Picasso.with(this).load(new File(AlxBitmapUtils.selectPics.get(i).imagePath))
                    .resize(width, height).onlyScaleDown().centerInside().into(img);
            listViews.add(img);
        }
        adapter = new GalleryAdapter();
        pager.setAdapter(adapter);
        pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
        // Starts on the zero-based "ID" extra. The label below uses the one-based "position"
        // extra, falling back to the current item + 1 when that extra is absent.
        pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
        tvIndex.setText(getIntent().getIntExtra("position", pager.getCurrentItem() + 1) + "/" + listViews.size());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing at the same index from both lists keeps them aligned; removing from
                // only one would make later deletes drop the wrong image.
                int index = pager.getCurrentItem();
                AlxBitmapUtils.selectPics.remove(index);
                listViews.remove(index);
                if (listViews.size() == 0) {
                    finish();
                } else {
                    // Runs before showIndex so that the pager has already adjusted to the shorter
                    // list when the counter is redrawn.
                    adapter.notifyDataSetChanged();
                    showIndex();
                }
            }
        });
    }

    private void showIndex() {
        tvIndex.setText((pager.getCurrentItem() + 1) + "/" + listViews.size());
    }

    /**
     * Serves the prebuilt views straight from listViews; each view is itself the page key, which
     * isViewFromObject compares by identity.
     */
    private class GalleryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // 删除后每页重建
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listViews.get(position));
            return listViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
