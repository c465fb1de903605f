/*
 * Shows a guide's service tab: it fills a service list, a route pager with page dots, a fee tag
 * grid and a comment list from data passed in the fragment arguments. newInstance packs the data
 * into a Bundle and onCreate reads it back. onCreateView then inflates the layout and calls
 * initViews before setViews and initReceiver, because both use the views initViews finds. Routes
 * are grouped two per page in realRoutesInfo, and onPageSelected keeps pagerIndex, the captions
 * and the selected dot in step with the visible page. The picture click handlers read pagerIndex
 * to choose the route to open.
 */
package com.mimenix.fragment.guidehome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.adapter.RecyclerCommentPics_Adapter;
import com.mimenix.fragment.store.GuideOrderDate_Activity;
import com.mimenix.info.CommentInfo;
import com.mimenix.info.GuideDecorInfo;
import com.mimenix.info.GuideServicesInfo;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.views.MyListView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Listens to page changes of the route pager, and to clicks on the order-date row and the
 * all-comments row.
 */
public class GuideHome_One_Fragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView tvRouteName1, tvRouteName2, tvRouteDesc1, tvRouteDesc2, tvServerTime, tvDriverDes, tvMealFee;
    /**
     * Read only when the order-date row is tapped, to fill the extras of the next screen.
     */
    private GuideOrderDate_Info mOrderDateInfo;
    private GridView gridFeeDesc;
    private TextView tvRefundPolicy, tvRefundType;

    private MyListView listviewService, listComments;
    private Guidehome_ServiceAdapter adapterService;
    private ArrayList<GuideServicesInfo> servicesInfos;

    private ViewPager vpRoutes;

    /**
     * routesInfos is the route list as passed in; realRoutesInfo holds one array per pager page,
     * indexed by page position, with up to two routes each.
     */
    private ArrayList<RoutePagerInfo> routesInfos;
    private List<RoutePagerInfo[]> realRoutesInfo;
    private ArrayList<CommentInfo> commentInfos;
    /**
     * Used without a null check in setViews, wrapFeeDescData and onClick, so it must be present in
     * the arguments.
     */
    private GuideDecorInfo gInfo;

    private LinearLayout linRouteBottom2, linMealFee, linDots, linAllComments, linNoComment;
    /**
     * Decides whether the all-comments link and the empty-comments layout show; it is separate
     * from the number of entries in commentInfos.
     */
    private int commentTotal;
    private NestedScrollView scrollViewParent;
    private View view;
    /**
     * Kept from onCreateView so CommentsAdapter can inflate its rows.
     */
    private LayoutInflater inflater;
    private BroadcastReceiver receiver = null;

    /**
     * 记录圆点数据
     */
    private ImageView[] dots;

    /**
     * 记录当前位置
     */
    private int currentIndex;

    /**
     * Set only when there is more than one route and the count is odd; the last page then holds a
     * single route.
     */
    private boolean isOddCount = false;
    /**
     * Position of the selected route page; it stays 0 until onPageSelected first runs, and every
     * picture click handler indexes realRoutesInfo with it.
     */
    private int pagerIndex = 0;

    /**
     * Number of route pages built by setViews; it stays 0 when routesInfos is null or empty, and
     * it sizes the dots array.
     */
    private int routePageCount = 0;

    /**
     * Factory that stores every argument under the keys onCreate reads back; onCreate calls
     * getArguments without a null check, so the fragment needs arguments such as these.
     */
    public static GuideHome_One_Fragment newInstance(ArrayList<GuideServicesInfo> servicesInfo,
                                                     ArrayList<RoutePagerInfo> routesInfos,
                                                     GuideOrderDate_Info orderDateInfo,
                                                     GuideDecorInfo gInfo,
                                                     ArrayList<CommentInfo> comments,
                                                     int commentTotal) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("service", servicesInfo);
        args.putParcelableArrayList("routes", routesInfos);
        args.putParcelable("orderDateInfo", orderDateInfo);
        args.putParcelable("gInfo", gInfo);
        args.putParcelableArrayList("commentInfos", comments);
        args.putInt("commentTotal", commentTotal);

        GuideHome_One_Fragment pageFragment = new GuideHome_One_Fragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key here must match the key used in newInstance, or the field is left null (or 0
        // for commentTotal).
        servicesInfos = getArguments().getParcelableArrayList("service");
        routesInfos = getArguments().getParcelableArrayList("routes");
        mOrderDateInfo = getArguments().getParcelable("orderDateInfo");
        gInfo = getArguments().getParcelable("gInfo");
        commentInfos = getArguments().getParcelableArrayList("commentInfos");
        commentTotal = getArguments().getInt("commentTotal");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is not attached here; the fragment machinery adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.frag_guidehome_one, container, false);
        this.inflater = inflater;
        // initViews must run first: setViews and the receiver use the views it looks up.
        initViews();
        setViews();
        initReceiver();
        Log.w("hurry", "onCreateView  服务内容");
        return view;
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with this action scrolls the page back to the top.
                scrollViewParent.scrollTo(0, 0);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_tab_changed_service");
        // Registered on the activity each time the view is created; onDestroyView unregisters it,
        // so registrations stay paired per view.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_guidehome_orderdate:
                Intent orderDateIntent = new Intent(getActivity(), GuideOrderDate_Activity.class);
                // All four extras come from the GuideOrderDate_Info given to newInstance.
                orderDateIntent.putExtra("restTime", mOrderDateInfo.getRestTime());
                orderDateIntent.putExtra("restType", mOrderDateInfo.getRestType());
                orderDateIntent.putExtra("bookDate", mOrderDateInfo.getBookDate());
                orderDateIntent.putExtra("workState", mOrderDateInfo.getWorkState());
                startActivity(orderDateIntent);
                break;
            case R.id.lin_guidehome_allComments:
                Intent intent = new Intent(getActivity(), LookAllComments.class);
                // The all-comments screen receives only the guide id.
                intent.putExtra("guideId", gInfo.getGuideId());
                startActivity(intent);
                break;
        }

    }

    private void setViews() {
        // Every '&' in the policy becomes a line break, e.g. "A&B" shows as two lines.
        tvRefundPolicy.setText(gInfo.getRefundPolicy().replaceAll("&", "\n"));
        tvRefundType.setText(gInfo.getRefundType());
        if (servicesInfos != null) {
            Log.w("hurry", "服务个数：" + servicesInfos.size());
            // The adapter is set only when a service list was passed; otherwise the list keeps no
            // adapter.
            adapterService = new Guidehome_ServiceAdapter(servicesInfos, getActivity().getLayoutInflater(), MyTools.getScreenWith(getActivity()));
            listviewService.setAdapter(adapterService);
        }

        if (routesInfos != null) {
            // Half the screen width less a 48 margin, e.g. a width of 1080 gives (1080 - 48) / 2 =
            // 516; it is used only for the pager height and the log.
            int itemWidth = (MyTools.getScreenWith(getActivity()) - 48) / 2;
            List<View> views = new ArrayList<>();
            Log.w("hurry", "路线个数：" + routesInfos.size());

            // Rebuilt on each setViews call, so page positions always match the views list built
            // below.
            realRoutesInfo = new ArrayList<>();


            // A single route gives one page with the second picture and its caption hidden;
            // routePageCount stays 1, so the dots are hidden later.
            if (routesInfos.size() == 1) {
                routePageCount = 1;
                final RoutePagerInfo[] infos = new RoutePagerInfo[]{routesInfos.get(0)};
                realRoutesInfo.add(infos);
                final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemvp_guidehome_route, null);
                ImageView ivPic = (ImageView) itemView.findViewById(R.id.ivItem_guidehome_routes_pic1);
                ImageView ivPic2 = (ImageView) itemView.findViewById(R.id.ivItem_guidehome_routes_pic2);
                ivPic2.setVisibility(View.INVISIBLE);
                // A fixed drawable is shown first; Picasso replaces it when the cover loads.
                ivPic.setImageResource(R.drawable.msg_nologin);
                Log.w("hurry", "只有一张  图片宽度:" + itemWidth + " 路线名：" + routesInfos.get(0).getRouteName());
                tvRouteName1.setText(routesInfos.get(0).getRouteName());
                tvRouteDesc1.setText(routesInfos.get(0).getDayNum() + "天 " + routesInfos.get(0).getScenicNum() + "个景点");
                // The string from MyTools.qiniuWH(300, 300) is appended to the cover URL before
                // loading.
                Picasso.with(getActivity()).load(infos[0].getCover() + MyTools.qiniuWH(300, 300)).into(ivPic);
                linRouteBottom2.setVisibility(View.INVISIBLE);
                ivPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With a single page, pagerIndex is 0, so this opens the only route.
                        intoRouteDetail(realRoutesInfo.get(pagerIndex)[0].getRouteId(), realRoutesInfo.get(pagerIndex)[0].getDayNum(), realRoutesInfo.get(pagerIndex)[0].getScenicNum(), realRoutesInfo.get(pagerIndex)[0].getCover());
                    }
                });
                views.add(itemView);
            } else if (routesInfos.size() > 1) {

                // Integer division gives full two-route pages, e.g. 5 routes give 2; the odd
                // branch below adds one more page for the leftover route.
                int viewsSize = routesInfos.size() / 2;
                // The captions sit outside the pager and start on the first two routes;
                // onPageSelected updates them as pages change.
                tvRouteName1.setText(routesInfos.get(0).getRouteName());
                tvRouteName2.setText(routesInfos.get(1).getRouteName());
                tvRouteDesc1.setText(routesInfos.get(0).getDayNum() + "天 " + routesInfos.get(0).getScenicNum() + "个景点");
                tvRouteDesc2.setText(routesInfos.get(1).getDayNum() + "天 " + routesInfos.get(1).getScenicNum() + "个景点");
                if (routesInfos.size() % 2 != 0) {
                    isOddCount = true;
                    viewsSize++;
                    for (int i = 0; i < viewsSize; i++) {
                        final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemvp_guidehome_route, null);
                        ImageView ivPic = (ImageView) itemView.findViewById(R.id.ivItem_guidehome_routes_pic1);
                        ImageView ivPic2 = (ImageView) itemView.findViewById(R.id.ivItem_guidehome_routes_pic2);

                        // Slot 1 stays null on the last page of an odd list; onPageSelected checks
                        // isOddCount before reading it.
                        final RoutePagerInfo[] infos = new RoutePagerInfo[2];
                        infos[0] = routesInfos.get(i * 2);
                        // Every page but the last takes routes 2i and 2i+1, e.g. 5 routes give
                        // pages {0,1}, {2,3} and {4}.
                        if (i < viewsSize - 1) {
                            infos[1] = routesInfos.get(i * 2 + 1);
                            Picasso.with(getActivity()).load(infos[1].getCover() + MyTools.qiniuWH(300, 300)).into(ivPic2);

                        } else {
                            // INVISIBLE rather than GONE keeps the second slot's space, so the
                            // first picture stays where it is on full pages.
                            ivPic2.setVisibility(View.INVISIBLE);
                        }
                        realRoutesInfo.add(infos);
                        Picasso.with(getActivity()).load(infos[0].getCover() + MyTools.qiniuWH(300, 300)).into(ivPic);
                        // The handler reads pagerIndex instead of the captured infos, so it opens
                        // the route at the page position last reported by onPageSelected.
                        ivPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intoRouteDetail(realRoutesInfo.get(pagerIndex)[0].getRouteId(), realRoutesInfo.get(pagerIndex)[0].getDayNum(), realRoutesInfo.get(pagerIndex)[0].getScenicNum(), realRoutesInfo.get(pagerIndex)[0].getCover());
                            }
                        });

                        ivPic2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intoRouteDetail(realRoutesInfo.get(pagerIndex)[1].getRouteId(), realRoutesInfo.get(pagerIndex)[1].getDayNum(), realRoutesInfo.get(pagerIndex)[1].getScenicNum(), realRoutesInfo.get(pagerIndex)[1].getCover());
                            }
                        });
                        views.add(itemView);
                    }
                    Log.w("hurry", "带有小数点  size=" + viewsSize);
                } else {
                    // An even count fills exactly size / 2 pages, e.g. 4 routes give {0,1} and
                    // {2,3}.
                    for (int i = 0; i < viewsSize; i++) {
                        final RoutePagerInfo[] infos = new RoutePagerInfo[2];
                        infos[0] = routesInfos.get(i * 2);
                        infos[1] = routesInfos.get(i * 2 + 1);
                        realRoutesInfo.add(infos);
                        final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemvp_guidehome_route, null);
                        ImageView ivPic = (ImageView) itemView.findViewById(R.id.ivItem_guidehome_routes_pic1);
                        ImageView ivPic2 = (ImageView) itemView.findViewById(R.id.ivItem_guidehome_routes_pic2);
                        Picasso.with(getActivity()).load(infos[0].getCover() + MyTools.qiniuWH(300, 300)).into(ivPic);
                        Picasso.with(getActivity()).load(infos[1].getCover() + MyTools.qiniuWH(300, 300)).into(ivPic2);
                        ivPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intoRouteDetail(realRoutesInfo.get(pagerIndex)[0].getRouteId(), realRoutesInfo.get(pagerIndex)[0].getDayNum(), realRoutesInfo.get(pagerIndex)[0].getScenicNum(), realRoutesInfo.get(pagerIndex)[0].getCover());
                            }
                        });

                        ivPic2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intoRouteDetail(realRoutesInfo.get(pagerIndex)[1].getRouteId(), realRoutesInfo.get(pagerIndex)[1].getDayNum(), realRoutesInfo.get(pagerIndex)[1].getScenicNum(), realRoutesInfo.get(pagerIndex)[1].getCover());
                            }
                        });
                        views.add(itemView);
                    }

                    Log.w("hurry", "没带有小数点  size=" + viewsSize);
                }
                // Used by initDots and by setCurrentDot for its bounds check.
                routePageCount = viewsSize;
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vpRoutes.getLayoutParams();
            // The pager height is one item width plus 30, e.g. 516 + 30 = 546.
            params.height = itemWidth + 30;
            vpRoutes.setLayoutParams(params);


            // The views are added in the same order as realRoutesInfo, so pager position i shows
            // realRoutesInfo.get(i).
            vpRoutes.setAdapter(new GuideHome_RoutesPagerAdapter(views));
        }

        // Runs even when routesInfos is null; routePageCount is then 0, no dots are created and the
        // dot row is hidden.
        initDots();
        // A single page needs no indicator.
        if(routePageCount<=1){
            linDots.setVisibility(View.GONE);
        }
        Log.w("hurry", "评价条数：" + commentTotal);
        // With two comments or fewer the link to all comments is hidden.
        if (commentTotal <= 2) {
            linAllComments.setVisibility(View.GONE);
        }
        // The adapter is set even if commentInfos is null, because getCount returns 0 in that
        // case.
        if (commentTotal > 0) {
            listComments.setAdapter(new CommentsAdapter());
        } else {
            linNoComment.setVisibility(View.VISIBLE);
        }

        // Must run before the adapter is set: FeeDescAdapter.getCount reads feeInfos, which
        // wrapFeeDescData creates.
        wrapFeeDescData();
        gridFeeDesc.setAdapter(new FeeDescAdapter());
        // Each raw value is shown with a unit text appended.
        tvServerTime.setText(gInfo.getItemHours() + "小时");
        tvDriverDes.setText(gInfo.getDriveDistance() + "公里");
        tvMealFee.setText(gInfo.getMealFee() + "元");

    }

    /**
     * Starts the route detail screen with the id, day count, scenic count and cover of one route.
     */
    private void intoRouteDetail(int routeId, int days, int scenics, String cover) {
        Intent intent = new Intent(getActivity(), RouteDetail_Activity.class);
        intent.putExtra("routeId", routeId);
        intent.putExtra("days", days);
        intent.putExtra("scenics", scenics);
        intent.putExtra("cover", cover);
        startActivity(intent);
    }

    /**
     * Built by wrapFeeDescData from feeDesc and read by FeeDescAdapter.
     */
    private List<FeeDesc> feeInfos;
    /**
     * Fixed fee names whose order is the default order in the grid.
     */
    private String[] feeDesc = new String[]{"过桥费", "高速费", "停车费", "过路费", "餐费", "小费", "进城费"};

    /**
     * Marks each name from gInfo.getCarFee() as checked and moves it to the front; unmatched names
     * stay unchecked in table order.
     */
    private void wrapFeeDescData() {
        feeInfos = new ArrayList<>();
        for (String name : feeDesc) {
            feeInfos.add(new FeeDesc(name, false));
        }
        // getCarFee is dereferenced without a null check, so it must be non-null; an empty string
        // leaves every fee unchecked.
        if (gInfo.getCarFee().length() > 0) {
            // A substring test: any occurrence of the meal fee name hides the separate meal fee
            // row.
            if (gInfo.getCarFee().contains("餐费")) {
                linMealFee.setVisibility(View.GONE);
            }

            // Entries are split on commas and compared with equals, so a name with extra spaces
            // around it matches nothing.
            String[] fees = gInfo.getCarFee().split(",");

            // included fees are moved to the front of the list
            for (int index = 0; index < feeInfos.size(); index++) {
                for (String fee : fees) {
                    if (feeInfos.get(index).getFeeName().equals(fee)) {
                        FeeDesc desc = feeInfos.get(index);
                        desc.setChecked(true);
                        feeInfos.remove(index);
                        feeInfos.add(0, desc);
                    }
                }
            }

        }

    }

    @SuppressWarnings("ConstantConditions")
    private void initViews() {
        // Every lookup below must find its view: none of the results are checked for null before
        // use.
        scrollViewParent = (NestedScrollView) view.findViewById(R.id.scrool_parent);

        LinearLayout linOrderDate = (LinearLayout) view.findViewById(R.id.lin_guidehome_orderdate);
        linOrderDate.setOnClickListener(this);

        linRouteBottom2 = (LinearLayout) view.findViewById(R.id.lin_guidehome_routeBottom2);
        tvRouteName1 = (TextView) view.findViewById(R.id.tv_guidehome_routeName1);
        tvRouteName2 = (TextView) view.findViewById(R.id.tv_guidehome_routeName2);
        tvRouteDesc1 = (TextView) view.findViewById(R.id.tv_guidehome_desc1);
        tvRouteDesc2 = (TextView) view.findViewById(R.id.tv_guidehome_desc2);

        gridFeeDesc = (GridView) view.findViewById(R.id.grid_guidehome_feeDesc);
        tvServerTime = (TextView) view.findViewById(R.id.tv_guidehome_serverTime);
        tvDriverDes = (TextView) view.findViewById(R.id.tv_guidehome_driverDis);
        tvMealFee = (TextView) view.findViewById(R.id.tv_guidehome_mealFee);
        linMealFee = (LinearLayout) view.findViewById(R.id.lin_guidehome_mealFee);

        tvRefundPolicy = (TextView) view.findViewById(R.id.tv_guidehome_refundPolicy);
        tvRefundType = (TextView) view.findViewById(R.id.tv_guidehome_refundType);

        listviewService = (MyListView) view.findViewById(R.id.list_guidehome_service);
        vpRoutes = (ViewPager) view.findViewById(R.id.vp_guidehome_routes);
        // Routes page changes to onPageSelected, which keeps pagerIndex and the dots current.
        vpRoutes.setOnPageChangeListener(this);

        listComments = (MyListView) view.findViewById(R.id.recycler_guidehome_comment);

        linAllComments = (LinearLayout) view.findViewById(R.id.lin_guidehome_allComments);
        linAllComments.setOnClickListener(this);
        linNoComment = (LinearLayout) view.findViewById(R.id.lin_guidehome_noComments);

        gridFeeDesc.setFocusable(false);
        vpRoutes.setFocusable(false);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored first, because the picture click handlers read it to pick the route.
        pagerIndex = position;
        RoutePagerInfo[] infos = realRoutesInfo.get(position);
        Log.w("hurry", "onPageSelected");
        // One or two routes build a single page, so captions and dots change only with more than
        // two.
        if (routesInfos.size() > 2) {

            // On the last page of an odd list slot 1 is null, so the second caption is hidden
            // instead of being read.
            if (isOddCount && position == realRoutesInfo.size() - 1) {
                linRouteBottom2.setVisibility(View.INVISIBLE);
            } else {
                linRouteBottom2.setVisibility(View.VISIBLE);
                tvRouteName2.setText(infos[1].getRouteName());
                tvRouteDesc2.setText(infos[1].getDayNum() + "天 " + infos[1].getScenicNum() + "个景点");
            }
            tvRouteName1.setText(infos[0].getRouteName());
            tvRouteDesc1.setText(infos[0].getDayNum() + "天 " + infos[0].getScenicNum() + "个景点");
            // Moves the dot highlight to the new page.
            setCurrentDot(position);
            Log.w("hurry", "onPageSelected2");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 设置底部小点
     */
    private void initDots() {
        // linDots is looked up here, not in initViews, so initDots must run before setViews hides
        // the row.
        linDots = (LinearLayout) view.findViewById(R.id.lin_guidehome_dots);

        // One dot per page; routePageCount 0 gives an empty array and adds no views.
        dots = new ImageView[routePageCount];

        for (int i = 0; i < routePageCount; i++) {
            ImageView ivDot = new ImageView(getActivity());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            params.leftMargin = 10;
            params.height = 13;
            params.width = 13;

            // The first dot starts highlighted, which matches currentIndex being reset to 0 below.
            if (i == 0) {
                ivDot.setImageResource(R.drawable.text_round_gray);
            } else {
                ivDot.setImageResource(R.drawable.text_black_ccc_white_round);
            }
            linDots.addView(ivDot, params);
            dots[i] = ivDot;
        }
        currentIndex = 0;
    }

    /**
     * Ignores positions outside 0..routePageCount-1 and repeats of the current page; otherwise
     * swaps the selected drawable from the old dot to the new one.
     */
    private void setCurrentDot(int position) {
        if (position < 0 || position > routePageCount - 1
                || currentIndex == position) {
            return;
        }
        // The new dot is highlighted before the old one is cleared, and currentIndex is updated
        // afterwards.
        dots[position].setImageResource(R.drawable.text_round_gray);
        dots[currentIndex].setImageResource(R.drawable.text_black_ccc_white_round);
        currentIndex = position;
    }

    /**
     * Unregisters the receiver added in initReceiver and drops references to the views and the data
     * built for them, so they can be released with the view; the data read from the arguments in
     * onCreate stays for the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        listviewService = null;
        vpRoutes = null;
        listComments = null;

        gridFeeDesc = null;
        adapterService = null;
        realRoutesInfo = null;
        view = null;
        Log.w("hurry", "服务推荐 onDestroyView ");
    }

    /**
     * Lists every entry of commentInfos, with name, text, date, star rating, avatar, photos and
     * reply for each comment.
     */
    class CommentsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return commentInfos == null ? 0 : commentInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return commentInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CommentHolder viewHolder;
            if (view == null) {
                // Rows are inflated with the inflater kept from onCreateView, and reused rows
                // bring their holder in the tag.
                view = inflater.inflate(R.layout.item_comment, viewGroup, false);
                viewHolder = new CommentHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (CommentHolder) view.getTag();
            }
            CommentInfo comment = commentInfos.get(i);

            viewHolder.tvName.setText(comment.getNickname());
            viewHolder.tvComment.setText(comment.getContent());

            // createTime is taken as milliseconds since the epoch and formatted as yyyy/MM/dd in
            // the device's default time zone.
            long date = comment.getCreateTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Date dt = new Date(date);
            String sDateTime = sdf.format(dt);
            viewHolder.tvDate.setText(sDateTime);

            // Star n is filled when the rating is at least n, e.g. 3.5 fills three stars and
            // leaves two empty; there are no half stars.
            double star = comment.getStar();
            viewHolder.star1.setImageResource(star >= 1 ? R.drawable.star_red_big : R.drawable.star_null_big);
            viewHolder.star2.setImageResource(star >= 2 ? R.drawable.star_red_big : R.drawable.star_null_big);
            viewHolder.star3.setImageResource(star >= 3 ? R.drawable.star_red_big : R.drawable.star_null_big);
            viewHolder.star4.setImageResource(star >= 4 ? R.drawable.star_red_big : R.drawable.star_null_big);
            viewHolder.star5.setImageResource(star >= 5 ? R.drawable.star_red_big : R.drawable.star_null_big);
            Log.w("hurry", "头像" + comment.getAvatar());
            // The avatar is loaded only when its URL is non-empty, resized to 100 by 100 and
            // center-cropped, with mine_icon while loading and on error.
            if (comment.getAvatar() != null && comment.getAvatar().length() > 0) {
                Picasso.with(getActivity()).load(comment.getAvatar() + MyTools.qiniu1_150()).placeholder(R.drawable.mine_icon).
                        error(R.drawable.mine_icon).
                        resize(100, 100)
                        .centerCrop().into(viewHolder.ivIcon);
            }
            if (TextUtils.isEmpty(comment.getPhoto())) {
                viewHolder.gridPics.setVisibility(View.GONE);
                Log.w("hurry", "照片无" + comment.getPhoto());
            } else {
                viewHolder.gridPics.setVisibility(View.VISIBLE);
                Log.w("hurry", "照片有" + comment.getPhoto());
                // The photo field is a comma-separated list of URLs, passed with the comment text
                // to the horizontal picture list.
                String[] pics = comment.getPhoto().split(",");
                viewHolder.gridPics.setAdapter(new RecyclerCommentPics_Adapter(getActivity(), new MyCommentInfo(pics, comment.getContent()), MyTools.getScreenWith(getActivity()), true));
            }
            String replyContent = comment.getReplyContent();
            // The reply line is shown only when the comment has a non-empty reply.
            if (TextUtils.isEmpty(replyContent)) {
                viewHolder.tvGuideComment.setVisibility(View.GONE);
            } else {
                viewHolder.tvGuideComment.setVisibility(View.VISIBLE);
                viewHolder.tvGuideComment.setText("我的回复 : " + replyContent);
            }
            return view;
        }
    }

    /**
     * Holds the views of one comment row so recycled rows skip the lookups.
     */
    private static class CommentHolder {
        private TextView tvName, tvComment, tvDate, tvGuideComment;
        private ImageView star1, star2, star3, star4, star5, ivIcon;
        private RecyclerView gridPics;

        CommentHolder(View v) {
            tvName = (TextView) v.findViewById(R.id.tvItem_comment_name);
            tvDate = (TextView) v.findViewById(R.id.tvItem_comment_date);
            tvComment = (TextView) v.findViewById(R.id.tvItem_comment_content);
            ivIcon = (ImageView) v.findViewById(R.id.ivItem_comment_icon);
            gridPics = (RecyclerView) v.findViewById(R.id.gridItem_comment_pics);

            // Each inflated row gets its own horizontal layout manager, set once here rather than
            // on every bind.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(v.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            gridPics.setLayoutManager(linearLayoutManager);

            star1 = (ImageView) v.findViewById(R.id.ivStar_comentList_1);
            star2 = (ImageView) v.findViewById(R.id.ivStar_comentList_2);
            star3 = (ImageView) v.findViewById(R.id.ivStar_comentList_3);
            star4 = (ImageView) v.findViewById(R.id.ivStar_comentList_4);
            star5 = (ImageView) v.findViewById(R.id.ivStar_comentList_5);
            tvGuideComment = (TextView) v.findViewById(R.id.tvItem_comment_guide);
        }
    }

    /**
     * Shows each FeeDesc as a tag: checked fees in blue, the others in grey with struck-through
     * text.
     */
    class FeeDescAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return feeInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return feeInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FeeHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_custom_main_tag, viewGroup, false);
                holder = new FeeHolder(view);
                view.setTag(holder);
            } else {
                holder = (FeeHolder) view.getTag();
            }
            holder.tvTag.setText(feeInfos.get(i).getFeeName());
            // The checked flag comes from wrapFeeDescData, which sets it for each fee listed in
            // getCarFee.
            if (feeInfos.get(i).isChecked()) {
                holder.tvTag.setBackgroundResource(R.drawable.btn_more_blue);
                holder.tvTag.setTextColor(getResources().getColor(R.color.blue_main));
            } else {
                holder.tvTag.setBackgroundResource(R.drawable.text_white_black_round);
                holder.tvTag.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tvTag.setTextColor(getResources().getColor(R.color.black_999));
            }

            return view;
        }
    }

    private static class FeeHolder {
        TextView tvTag;

        FeeHolder(View view) {
            tvTag = (TextView) view.findViewById(R.id.tvItem_custom_main_tag);
        }
    }

    /**
     * One fee tag: its name and whether the guide's fee list includes it.
     */
    class FeeDesc {
        String feeName;
        boolean isChecked;

        FeeDesc(String feeName, boolean isChecked) {
            this.feeName = feeName;
            this.isChecked = isChecked;
        }

        String getFeeName() {
            return feeName;
        }

        public void setFeeName(String feeName) {
            this.feeName = feeName;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

}
