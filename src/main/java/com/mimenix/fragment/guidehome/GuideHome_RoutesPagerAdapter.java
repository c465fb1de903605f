/*
 * Pages through a fixed list of prebuilt views, one per page, adding a view to the pager when it
 * is shown and removing it when it is dropped.
 */
package com.mimenix.fragment.guidehome;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 导游主页路线：每页一个已建好的 View（两条路线）
 */
class GuideHome_RoutesPagerAdapter extends PagerAdapter {

    private List<View> views;

    GuideHome_RoutesPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removal is required because a view can have only one parent; adding it again later would
        // otherwise fail.
        container.removeView((View) object);
    }
}
