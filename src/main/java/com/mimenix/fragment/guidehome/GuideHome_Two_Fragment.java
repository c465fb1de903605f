/*
 * Shows the "about" page for a guide: profile fields, tags laid out over two rows, and a list of
 * the guide's stories. newInstance packs the data into arguments and onCreate reads them back.
 * onCreateView inflates the layout, then initViews looks up the widgets before setView fills them,
 * because setView writes into the fields that initViews assigns. Tapping the all-stories row opens
 * LookMyStories_Activity for this guide. MyStoryAdapter and MyStoryHolder draw each story, with
 * its text and picture both optional.
 */
package com.mimenix.fragment.guidehome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.GuideBasicInfo;
import com.mimenix.info.MyStory_Info;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.views.MyListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GuideHome_Two_Fragment extends Fragment implements View.OnClickListener {

    private GuideBasicInfo mBasicInfo;
    private View mView;
    private LayoutInflater mInflater;
    private ArrayList<MyStory_Info> mMyStoryInfos;
    private int storyNum = 0;
    /**
     * Replaced by the "tags" argument in onCreate. initData splits it, so it must be non-null by
     * the time setView runs.
     */
    private String mTags = "";
    private String[] tagArray;

    //TextView
    private TextView tvGuideName, tvGuideGender, tvGuideJob, tvGuideCity, tvGuideStaytime, tvGuideLangvage, tvGuideHomeTown;
    //LinearLayout
    private LinearLayout linTags, linTags2, linMyStory, linAllStories;
    //MyListView
    private MyListView listMyStory;

    /**
     * Data travels in the argument Bundle so a fragment rebuilt by the system gets the same values
     * back. The keys must match the ones read in onCreate.
     */
    public static GuideHome_Two_Fragment newInstance(
            GuideBasicInfo mBasicInfo, String tags, ArrayList<MyStory_Info> mMyStoryInfos,
            int storyNum) {
        Bundle args = new Bundle();
        args.putParcelable("mBasicInfo", mBasicInfo);
        args.putString("tags", tags);
        args.putParcelableArrayList("mMyStoryInfos", mMyStoryInfos);
        args.putInt("storyNum", storyNum);
        GuideHome_Two_Fragment pageFragment = new GuideHome_Two_Fragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; otherwise getArguments has nothing
        // to read.
        mBasicInfo = getArguments().getParcelable("mBasicInfo");
        mTags = getArguments().getString("tags");
        mMyStoryInfos = getArguments().getParcelableArrayList("mMyStoryInfos");
        storyNum = getArguments().getInt("storyNum");
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frag_guidehome_two, container, false);
        mInflater = inflater;
        initViews();
        setView();
        Log.w("hurry", "onCreateView  关于TA");
        return mView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // linAllStories is the only view that initViews registers with this listener.
            case R.id.lin_guidehome_allStories:
                Intent intent = new Intent(getActivity(), LookMyStories_Activity.class);
                intent.putExtra("guideId", mBasicInfo.getGuideId());
                startActivity(intent);
                break;
        }
    }


    private void setView() {
        // tagArray must be filled before the loop below reads its length.
        initData();
        int linTagWidth = 0;
        // Row width available for tags: the screen width minus 30dp.
        int screenWidth = MyTools.getScreenWith(getActivity()) - MyTools.dip2px(30, getActivity());
        for (int i = 0; i < tagArray.length; i++) {
            TextView tvTag = new TextView(getActivity());
            tvTag.setTextColor(getResources().getColor(R.color.blue_main));
            tvTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tvTag.setPadding(MyTools.dip2px(8, getActivity()), MyTools.dip2px(3, getActivity()),
                    MyTools.dip2px(8, getActivity()), MyTools.dip2px(3, getActivity()));
            tvTag.setLines(1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(MyTools.dip2px(10, getActivity()), 0, 0, 0);
            tvTag.setLayoutParams(params);
            tvTag.setText(tagArray[i]);
            tvTag.setBackgroundResource(R.drawable.lin_white_blue_round);
            // An UNSPECIFIED spec measures the single-line tag at its natural width before it is
            // attached, so it can be tested against the remaining room.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tvTag.measure(spec, spec);
            int tWidth = tvTag.getMeasuredWidth();
            Log.w("hurry", "tWidth=" + tWidth + "  linTagWidth=" + linTagWidth + "  screenWidth=" + screenWidth
                    + "  标签个数：" + tagArray.length + "  tagArray[i]=" + tagArray[i]);
            // Example: room 990px, tags 300px wide, margin 30px. The first tag gives linTagWidth
            // 330, the second 660, the third 990, and the fourth goes to the second row because
            // 300+990 ≥ 990. The margin is not part of the test, and a later narrower tag can
            // still fit on the first row.
            if (tWidth + linTagWidth < screenWidth) {
                linTagWidth += MyTools.dip2px(10, getActivity()) + tWidth;
                linTags.addView(tvTag);
            } else {
                // linTagWidth is not advanced here, and the second row is never measured or
                // wrapped.
                linTags2.addView(tvTag);
            }
        }

        //查看更多回忆
        if (storyNum <= 3) {
            linAllStories.setVisibility(View.GONE);
        }

        //我的回忆
        if (storyNum == 0) {
            linMyStory.setVisibility(View.GONE);
        } else {
            listMyStory.setAdapter(new MyStoryAdapter());
        }

        tvGuideName.setText(mBasicInfo.getNickname());
        // A sex value of 0 shows "女" (female); any other value shows "男" (male).
        tvGuideGender.setText(mBasicInfo.getSex() == 0 ? "女" : "男");
        tvGuideJob.setText(mBasicInfo.getProfName());
        tvGuideCity.setText(mBasicInfo.getCityName());
        tvGuideStaytime.setText(mBasicInfo.getRemainTime() + "年");
        tvGuideLangvage.setText(mBasicInfo.getLanguage());
        tvGuideHomeTown.setText(mBasicInfo.getHometown());
    }

    private void initViews() {
        //LinearLayout
        linTags = (LinearLayout) mView.findViewById(R.id.lin_guidehome_tag);
        linTags2 = (LinearLayout) mView.findViewById(R.id.lin_guidehome_tag2);
        listMyStory = (MyListView) mView.findViewById(R.id.list_guidehome_mystory);
        linAllStories = (LinearLayout) mView.findViewById(R.id.lin_guidehome_allStories);
        linAllStories.setOnClickListener(this);
        linMyStory = (LinearLayout) mView.findViewById(R.id.lin_guidehome_mystory);
        //TextView
        tvGuideName = (TextView) mView.findViewById(R.id.tv_guidehome_guideName);
        tvGuideGender = (TextView) mView.findViewById(R.id.tv_guidehome_guideGender);
        tvGuideJob = (TextView) mView.findViewById(R.id.tv_guidehome_guideJob);
        tvGuideCity = (TextView) mView.findViewById(R.id.tv_guidehome_guideCity);
        tvGuideStaytime = (TextView) mView.findViewById(R.id.tv_guidehome_guideStaytime);
        tvGuideLangvage = (TextView) mView.findViewById(R.id.tv_guidehome_guideLangvage);
        tvGuideHomeTown = (TextView) mView.findViewById(R.id.tv_guidehome_guideHometown);
    }

    private void initData() {
        // Tags are '/'-separated; for example "a/b/c" gives three tag views.
        tagArray = mTags.split("/");
    }

    /**
     * 我的回忆适配器
     */
    class MyStoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the adapter is safe to attach before the list
            // exists.
            return mMyStoryInfos == null ? 0 : mMyStoryInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return mMyStoryInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MyStoryHolder holder;
            // Standard view recycling: the holder is created once per inflated row and fetched
            // from the tag after that.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_guidehome_mystory, null);
                holder = new MyStoryHolder(view);
                view.setTag(holder);
            } else {
                holder = (MyStoryHolder) view.getTag();
            }

            //内容
            String text = mMyStoryInfos.get(i).getStoryContent();
            // Visibility is set in both branches because a recycled row may have had the other
            // state.
            if (TextUtils.isEmpty(text)) {
                holder.tvDesc.setVisibility(View.GONE);
            } else {
                holder.tvDesc.setVisibility(View.VISIBLE);
                holder.tvDesc.setText(text);
            }

            //图片
            String _url = mMyStoryInfos.get(i).getStoryImage();
            if (!TextUtils.isEmpty(_url)) {
                holder.cdPic.setVisibility(View.VISIBLE);
                holder.ivPic.setVisibility(View.VISIBLE);
                String _width = mMyStoryInfos.get(i).getImageWidth();
                String _height = mMyStoryInfos.get(i).getImageHeight();
                // The picture spans the screen width minus 24dp.
                final int picWidth = MyTools.getScreenWith(getActivity()) - MyTools.dip2px(24, getActivity());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                if (!TextUtils.isEmpty(_width) && !TextUtils.isEmpty(_height)) {
                    // Height follows the stored aspect ratio. With picWidth 1008, width "2016" and
                    // height "1512", scale is 0.5 and h is 756. Both strings must parse as floats,
                    // or Float.valueOf throws.
                    float scale = picWidth / Float.valueOf(_width);
                    final float h = Float.valueOf(_height) * scale;
                    Log.w("hurry", " w = " + (float) picWidth + "  scale = " + scale + "  h = " + h);
                    params.height = (int) h;
                    holder.ivPic.setLayoutParams(params);
                    // The MyTools suffix is appended to the image URL. onlyScaleDown shrinks
                    // images larger than picWidth×h but never enlarges smaller ones.
                    Picasso.with(getActivity()).load(_url + MyTools.qiniu3_w_500())
                            .placeholder(R.drawable.placeholder_16_9).error(R.drawable.placeholder_16_9)
                            .resize(picWidth, (int) h).onlyScaleDown().into(holder.ivPic);
                } else {
                    params.width = picWidth;
                    // Without stored dimensions the box is 16:9; for example, picWidth 1008 gives
                    // height 567.
                    params.height = picWidth * 9 / 16;
                    holder.ivPic.setLayoutParams(params);
                    Picasso.with(getActivity()).load(_url + MyTools.qiniu3_w_500())
                            .placeholder(R.drawable.placeholder_16_9).error(R.drawable.placeholder_16_9)
                            .into(holder.ivPic);
                }
            } else {
                holder.cdPic.setVisibility(View.GONE);
                holder.ivPic.setVisibility(View.GONE);
            }

            //分割线
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(_url)) {
                holder.tvDivide.setVisibility(View.VISIBLE);
            } else {
                holder.tvDivide.setVisibility(View.GONE);
            }
            // The second divider shows only under the last row.
            holder.tvDivide2.setVisibility(i == mMyStoryInfos.size() - 1 ? View.VISIBLE : View.GONE);

            return view;
        }

    }

    /**
     * 我的回忆的ViewHolder
     */
    class MyStoryHolder {
        private ImageView ivPic;
        private CardView cdPic;
        private TextView tvDesc, tvDivide, tvDivide2;

        /**
         * Starts the picture at 16:9 of the screen width minus 30dp. When the row has an image,
         * getView replaces these params. The cast needs the ImageView's parent in the item layout
         * to be a FrameLayout.
         */
        MyStoryHolder(View view) {
            this.ivPic = (ImageView) view.findViewById(R.id.ivItem_mystory_pic);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivPic.getLayoutParams();
            int picW = MyTools.getScreenWith(getActivity()) - MyTools.dip2px(30, getActivity());
            params.height = picW * 9 / 16;
            ivPic.setLayoutParams(params);
            this.tvDesc = (TextView) view.findViewById(R.id.tvItem_mystory_desc);
            this.cdPic = (CardView) view.findViewById(R.id.cdItem_mystory_pic);
            this.tvDivide = (TextView) view.findViewById(R.id.tvItem_mystory_divide);
            this.tvDivide2 = (TextView) view.findViewById(R.id.tvItem_mystory_divide2);
        }

    }
}
