/*
 * Binds a list of guide services to rows, choosing labels, price unit and which car, seat and
 * pickup views show from each item's numeric type (1 to 5). Each row also gets a horizontal strip
 * of photos, split from a comma-separated string and shown by RecyclerCommentPics_Adapter, plus a
 * click callback if one was set through setOnItemClick. The constructor stores the Activity and an
 * inflater in static fields, so all instances share the values from the last constructor call.
 * ViewHolder reads the static Activity for its layout manager, and the nested PicsAdapter reads
 * both static fields. PicsAdapter shows at most three photos and opens LookPics when one is
 * tapped.
 */
package com.mimenix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.fragment.guidehome.MyCommentInfo;
import com.mimenix.fragment.store.LookPics;
import com.mimenix.info.GuideServicesInfo;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecyclerGuideService_Adapter extends RecyclerView.Adapter<RecyclerGuideService_Adapter.ViewHolder> {
    private List<GuideServicesInfo> services;
    /**
     * Static, so it holds the Activity from the most recent constructor call for every instance
     * and for the static ViewHolder.
     */
    public static Activity mContext;
    public static LayoutInflater inflater = null;
    /**
     * Highest position setAnimation has animated so far; starting at -1 lets position 0 animate
     * first.
     */
    private int lastPosition = -1;
    /**
     * Stays null until setOnItemClick is called, and rows are given click listeners only while it
     * is set, so set it before rows are bound.
     */
    private OnItemClick mOnItemClickLitener;
    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public RecyclerGuideService_Adapter(Activity context, List<GuideServicesInfo> services) {
        mContext = context;
        this.services = services;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerGuideService_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_guidedetail_services, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final GuideServicesInfo service = services.get(position);
        // Types 1 and 3 are the vehicle cases with seats and a car model, 2 and 4 hide the car
        // block, and 5 shows a play name and day count; any other value keeps the defaults below.
        int type = service.getItemType();
        // These defaults are shown unchanged for types outside 1 to 5; types 2 and 4 also keep the
        // default unit and the default label for tvCarPlace.
        String _type = "";
        String unit = "元 / 次";
        String _sit = "";
        String _car = "";
        String _carPlace = "说明：";

        //上车地点
        if (service.getPickPlace() != null && service.getPickPlace().length() != 0) {
            // Visibility is set in both branches so a recycled holder never keeps the pickup place
            // of the row it showed before.
            viewHolder.linAirport.setVisibility(View.VISIBLE);
            viewHolder.tvAirport.setText(service.getPickPlace());
        } else {
            viewHolder.linAirport.setVisibility(View.GONE);
        }

        if (type == 1) {
            viewHolder.tvCarTitle.setVisibility(View.VISIBLE);
            viewHolder.tvCar.setVisibility(View.VISIBLE);
            viewHolder.linCar.setVisibility(View.VISIBLE);
            _type = "接送机包车";
            viewHolder.tvSitTitle.setText("可乘人数：");
            // For example, a seat count of 4 is shown as "4人".
            _sit = service.getItemSit() + "人";
            _car = service.getItemModel();
            _carPlace = "空间：";
        } else if (type == 2) {
            viewHolder.tvCarTitle.setVisibility(View.VISIBLE);
            viewHolder.linCar.setVisibility(View.GONE);
            _type = "接送机徒步";
            _sit = "";
            _car = "";
        } else if (type == 3) {
            viewHolder.tvCarTitle.setVisibility(View.VISIBLE);
            viewHolder.tvCar.setVisibility(View.VISIBLE);
            viewHolder.linCar.setVisibility(View.VISIBLE);
            _type = "陪玩包车";
            viewHolder.tvSitTitle.setText("可乘人数：");
            _sit = service.getItemSit() + "人";
            _car = service.getItemModel();
            _carPlace = "空间：";
        } else if (type == 4) {
            viewHolder.tvCarTitle.setVisibility(View.VISIBLE);
            viewHolder.linCar.setVisibility(View.GONE);
            _type = "陪玩徒步";
            _sit = "";
            _car = "";
        } else if (type == 5) {
            // Type 5 hides tvCar here; types 1 and 3 make it visible again when a holder is
            // recycled.
            viewHolder.tvCarTitle.setVisibility(View.GONE);
            viewHolder.tvCar.setVisibility(View.GONE);
            viewHolder.linCar.setVisibility(View.VISIBLE);
            viewHolder.tvSitTitle.setText("游玩名称：");
            _type = "其他服务";
            // For example, a day count of 3 gives "元 / 次 (3天)".
            unit = "元 / 次 (" + service.getOtherDay()+ "天)";
            _sit = service.getOtherPlay();
            _car = "";
        }
        viewHolder.tvCarPlace.setText(_carPlace);
        viewHolder.tvFeeUnit.setText(unit);
        viewHolder.tvType.setText(_type);
        // Concatenating with "" turns the fee into a String, so the String overload of setText
        // runs rather than the one that takes a resource id.
        viewHolder.tvPrice.setText(service.getItemFee() + "");
        viewHolder.tvSit.setText(_sit);
        viewHolder.tvCar.setText(_car);
        //服务描述
        viewHolder.tvPlace.setText((type == 1 || type == 3) ? service.getItemSpace() : service.getOtherDesc());

        //照片列表
        String[] pics = service.getItemPic().split(",");
        // Splitting "a.jpg,b.jpg" gives two entries, and an empty string gives one empty entry. A
        // new picture adapter is made on every bind, sized from the screen width.
        viewHolder.gridPics.setAdapter(new RecyclerCommentPics_Adapter(mContext, new MyCommentInfo(pics, ""), MyTools.getScreenWith(mContext), false));

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            // The listener captures this bind's service and position, so a click reports the
            // values from when the row was last bound.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(service, position);
                }
            });
        }
    }

    /**
     * Plays the push-up animation only when a position is higher than any animated before, so
     * scrolling back up does not animate rows again.
     */
    protected void setAnimation(View viewToAnimate, int position) {
        //如果布局加载的位置大于之前，则执行动画
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.ccp_push_up_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return services == null ? 0 : services.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCarPlace;
        public TextView tvType;
        public TextView tvPrice;
        public TextView tvSit;
        public TextView tvCar;
        public TextView tvPlace;
        public RecyclerView gridPics;
        private LinearLayout linCar;
        public TextView tvCarTitle;
        public TextView tvSitTitle;
        public TextView tvFeeUnit;
        private LinearLayout linAirport;
        public TextView tvAirport;

        public ViewHolder(View v) {
            super(v);
            tvCarPlace = (TextView) v.findViewById(R.id.tvItem_carPlace);
            tvType = (TextView) v.findViewById(R.id.tvItem_type_guideService);
            tvPrice = (TextView) v.findViewById(R.id.tvItem_price_guideService);
            tvSit = (TextView) v.findViewById(R.id.tvItem_sit_guideService);
            tvCar = (TextView) v.findViewById(R.id.tvItem_car_guideService);
            tvPlace = (TextView) v.findViewById(R.id.tvItem_place_guideService);
            gridPics = (RecyclerView) v.findViewById(R.id.gridItem_pics_guideService);
            //设置网格为横向排列
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            gridPics.setLayoutManager(linearLayoutManager);

            linCar = (LinearLayout) v.findViewById(R.id.linItem_services_car);

            tvCarTitle = (TextView) v.findViewById(R.id.tvItem_carTitle);
            tvSitTitle = (TextView) v.findViewById(R.id.tvItem_sitTitle);
            tvFeeUnit = (TextView) v.findViewById(R.id.tvItem_feeUnit);

            linAirport = (LinearLayout) v.findViewById(R.id.linItem_guideService_airport);
            tvAirport = (TextView) v.findViewById(R.id.tvItem_guideService_airport);
        }
    }

    // 列表项点击回调
    public interface OnItemClick {
        void onItemClick(GuideServicesInfo item, int position);
    }

    /**
     * BaseAdapter over photo URLs that shows at most three of them.
     */
    private class PicsAdapter extends BaseAdapter {
        private String[] mPics;
        public PicsAdapter(String[] pics) {
            mPics = pics;
        }

        @Override
        public int getCount() {
            // For example, five photos give a count of 3, and two photos give 2.
            return mPics.length <= 3 ? mPics.length : 3;
        }

        @Override
        public Object getItem(int position) {
            return mPics[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View picView = null;
            // Inflates a fresh view on every call from the static inflater, without reusing the
            // view it is passed.
            picView = inflater.inflate(R.layout.item_comment_pic, null);
            final ImageView iv = (ImageView) picView.findViewById(R.id.ivItem_comment_pic);
            // A null or empty URL leaves the image unloaded, but the click listener below is still
            // set.
            if (mPics[position] != null && mPics[position].length() > 0) {
                Log.w("hurry", "Picasso 服务：" + position);
                // The suffix from MyTools.qiniu1_300() is appended to the URL. A placeholder shows
                // while the image loads, the error drawable shows if loading fails, and fit()
                // scales the image to the view.
                Picasso.with(mContext)
                        .load(mPics[position] + MyTools.qiniu1_300())
                        .placeholder(R.drawable.loading_city)
                        .error(R.drawable.load_error_city)
                        .fit()
                        .into(iv);
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, LookPics.class);
                    // Passes the whole array and the tapped index, so the viewer gets every photo,
                    // including any beyond the three shown here.
                    intent.putExtra("pics", mPics);
                    intent.putExtra("index", position);
                    intent.putExtra("comment", "");
                    mContext.startActivity(intent);
                }
            });
            return picView;
        }
    }


}
