/*
 * Supplies the guide home pager with its two pages and their tab titles. The constructor only
 * stores the data it is given. getItem hands the services, routes, order dates, decoration info
 * and comments to the first page. It hands the basic info, the tag string taken from gInfo and the
 * stories to the second page. getCount and tabTitles both describe the same two pages, so they
 * have to change together.
 */
package com.mimenix.fragment.guidehome;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mimenix.info.CommentInfo;
import com.mimenix.info.GuideBasicInfo;
import com.mimenix.info.GuideDecorInfo;
import com.mimenix.info.GuideServicesInfo;
import com.mimenix.info.MyStory_Info;

import java.util.ArrayList;

class GuideHome_PagerAdapter extends FragmentPagerAdapter {

    /**
     * getPageTitle indexes this array by position, so its length must equal getCount; entry 0
     * titles the service page and entry 1 the about page.
     */
    private String tabTitles[] = new String[]{"服务内容", "关于TA"};
    private GuideDecorInfo gInfo;
    private ArrayList<CommentInfo> commentInfos;
    private int commentTotal;
    private GuideBasicInfo mBasicInfo;
    private ArrayList<MyStory_Info> mMyStoryInfos;
    private int storyNum = 0;
    private GuideOrderDate_Info orderDateInfo;
    private ArrayList<RoutePagerInfo> routesInfos;
    private ArrayList<GuideServicesInfo> servicesInfos;

    GuideHome_PagerAdapter(FragmentManager fm, Context context,
                           ArrayList<GuideServicesInfo> servicesInfos, ArrayList<RoutePagerInfo> routesInfos,
                           GuideOrderDate_Info orderDateInfo, GuideDecorInfo gInfo, ArrayList<CommentInfo> commentInfos,
                           int commentTotal, GuideBasicInfo mBasicInfo, ArrayList<MyStory_Info> mMyStoryInfos, int storyNum) {
        super(fm);
        this.servicesInfos = servicesInfos;
        this.routesInfos = routesInfos;
        this.orderDateInfo = orderDateInfo;
        this.gInfo = gInfo;
        this.commentInfos = commentInfos;
        this.commentTotal = commentTotal;
        this.mBasicInfo = mBasicInfo;
        this.mMyStoryInfos = mMyStoryInfos;
        this.storyNum = storyNum;
    }

    @Override
    public int getCount() {
        // Fixed page count. A third page would need a title in tabTitles and its own branch in
        // getItem.
        return 2;
    }

    //返回每个标签页
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return GuideHome_One_Fragment.newInstance(
                    servicesInfos, routesInfos, orderDateInfo, gInfo, commentInfos, commentTotal);
        } else {
            // Every position other than 0 lands here. gInfo must be non-null because getTag is
            // called on it.
            return GuideHome_Two_Fragment.newInstance(mBasicInfo, gInfo.getTag(), mMyStoryInfos, storyNum);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
