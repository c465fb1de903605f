/*
 * Shows a guide's fee terms, refund terms and two lists, the guide's services and routes, all from
 * data passed in through the fragment's arguments rather than fetched. onCreateView inflates the
 * layout once and keeps it in mView, binds the widgets in initViews, then reads the arguments and
 * fills each section only when its value is present, so a missing guide record or list leaves that
 * section as laid out. Tapping the info row opens GuideInfo_Activity with the same guide id.
 */
package com.mimenix.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.adapter.RecyclerGuideRoutes_Adapter;
import com.mimenix.adapter.RecyclerGuideService_Adapter;
import com.mimenix.fragment.store.GuideInfo_Activity;
import com.mimenix.info.AllRoutesInfo;
import com.mimenix.info.GuideDecorInfo;
import com.mimenix.info.GuideServicesInfo;
import com.mimenix.tools.views.RecycleViewDivider;

import java.util.ArrayList;

public class Frag_Guide_Three extends Fragment {

    private View mView;
    private TextView tvRefund,//退款说明
            tvRefundType,//退款类型
            tvFeeExp;//收费说明
    private LinearLayout linInfo;
    private RecyclerView recyclerService,//他的服务
            recyclerPlay;//他的路线
    private RecyclerGuideService_Adapter adapterServices;
    private RecyclerGuideRoutes_Adapter adapterRoutes;
    private ArrayList<GuideServicesInfo> servicesInfos;
    private ArrayList<AllRoutesInfo> allRoutesInfos;

    /**
     * Read from the "guideId" argument, 0 when the key is absent, and forwarded unchanged to
     * GuideInfo_Activity when the info row is tapped.
     */
    private int guideId=0;

    private GuideDecorInfo gInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so a later onCreateView reuses it and initViews
        // binds the same widgets again.
        if (mView==null){
            mView=inflater.inflate(R.layout.frag_guidedetail_three,null);
        }
        // Must run before setViews and the list setters, which write to the widget fields assigned
        // here.
        initViews();

        Bundle bundle=getArguments();
        guideId=bundle.getInt("guideId",0);
        // Either list may be null, in which case its RecyclerView is left with no adapter.
        servicesInfos=bundle.getParcelableArrayList("info");
        allRoutesInfos=bundle.getParcelableArrayList("route_info");

        Log.w("hurry", "onCreateView:" + guideId);
        gInfo=bundle.getParcelable("guideInfo");
        if (gInfo!=null){
            setViews();
        }

        if(servicesInfos!=null){
            Log.w("hurry", "服务不为空");
            setServicesList();
        }

        if (allRoutesInfos!=null){
            setRoutesList();
        }

        return mView;
    }

    private void setViews() {
        // Builds the three numbered fee lines from the guide record; for example 8 service hours,
        // an extra fee of 50 and a meal fee of 30 give lines reading 8 hours, 50 yuan per hour and
        // 30 yuan.
        tvFeeExp.setText("1.当地人服务时间："+gInfo.getItemHours()+"小时.\n2.当地人服务超时费用："+gInfo.getExtraFee()+"元/小时.\n" +
                "3.游客不愿共同进餐，收取餐费："+gInfo.getMealFee()+"元.");

        // The refund text arrives with "&" between items, and each "&" becomes a line break, so
        // "a&b" shows as two lines; "&" has no special meaning in a regex, so replaceAll matches
        // it literally.
        tvRefund.setText(gInfo.getRefundPolicy().replaceAll("&","\n"));
        tvRefundType.setText(gInfo.getRefundType());
    }

    private void initViews() {

        tvRefund=(TextView)mView.findViewById(R.id.tv_guidedetail_refund);
        tvRefundType=(TextView)mView.findViewById(R.id.tv_guidedetail_refundType);
        tvFeeExp=(TextView)mView.findViewById(R.id.tv_guidedetail_feeExp);

        linInfo=(LinearLayout)mView.findViewById(R.id.linear_guidedetail_info);

        linInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), GuideInfo_Activity.class);
                // guideId is read when the row is clicked, not when the listener is created, so
                // the value set later in onCreateView is the one sent.
                intent.putExtra("guideId",guideId);
                startActivity(intent);
            }
        });

        LinearLayoutManager serviceLayoutManager=new LinearLayoutManager(getActivity());
        serviceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerService=(RecyclerView)mView.findViewById(R.id.recycler_guidedetail_services);
        recyclerService.setLayoutManager(serviceLayoutManager);
        recyclerService.setHasFixedSize(true);

        LinearLayoutManager playLayoutManager=new LinearLayoutManager(getActivity());
        playLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerPlay=(RecyclerView)mView.findViewById(R.id.recycler_guidedetail_play);
        recyclerPlay.setLayoutManager(playLayoutManager);
        recyclerPlay.setHasFixedSize(true);
        // Only the routes list gets a divider, drawn in the gray_shen color.
        recyclerPlay.addItemDecoration(new RecycleViewDivider(getActivity(),
                LinearLayoutManager.HORIZONTAL,1,getResources().getColor(R.color.gray_shen)));
    }

    private void setServicesList() {
        adapterServices=new RecyclerGuideService_Adapter(getActivity(),servicesInfos);
        recyclerService.setAdapter(adapterServices);
    }

    private void setRoutesList() {
        adapterRoutes=new RecyclerGuideRoutes_Adapter(getActivity(),allRoutesInfos);
        recyclerPlay.setAdapter(adapterRoutes);
    }
}
