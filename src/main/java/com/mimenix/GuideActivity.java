/*
 * Runs a swipe guide whose pages are centered text views built on demand from a fixed string
 * array, and leads into GuideMainActivity. A page-change listener reveals the enter button only on
 * the last page. Tapping it starts the main screen and finishes this one, so Back does not return
 * to the guide. The activity registers with the application object on create and passes itself to
 * its finishActivity on destroy.
 */
package com.mimenix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mimenix.tools.MyTools;

/**
 * 引导页：首次启动时展示，滑到最后一页点击"立即体验"进入主界面
 */
public class GuideActivity extends Activity {

    /**
     * Each entry is one page, so adding an entry adds a page and moves the enter button to the new
     * last page.
     */
    private static final String[] PAGES = {"当地人的店铺\n把你的城市介绍给游客", "游客下单\n接单、改价、退款随时处理", "收入提现\n支付宝、银行卡安全到账"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_guide);
        MyApplication.getInstance().addActivity(this);

        final Button btnEnter = (Button) findViewById(R.id.btn_guide_enter);
        ViewPager vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        vpGuide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new TextView is built each time a page is needed, and it doubles as the page
                // key, which is why isViewFromObject compares identity.
                TextView tvPage = new TextView(GuideActivity.this);
                tvPage.setGravity(Gravity.CENTER);
                tvPage.setTextSize(20);
                tvPage.setTextColor(getResources().getColor(R.color.blue_main));
                tvPage.setText(PAGES[position]);
                container.addView(tvPage);
                return tvPage;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vpGuide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages only position 2 shows the button; this runs only when a page is
                // selected, so before any swipe the button keeps its layout visibility.
                btnEnter.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, GuideMainActivity.class));
                // Finishing here takes the guide off the back stack.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().finishActivity(this);
    }
}
