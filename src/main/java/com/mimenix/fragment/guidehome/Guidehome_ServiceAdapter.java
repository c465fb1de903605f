/*
 * Draws one row for each guide service. getView sets the labels, seat and car text, price unit and
 * description according to item type 1 to 5. It shows the pickup place when there is one and loads
 * the first listed picture as the cover. Tapping the cover opens LookPics with all pictures. The
 * width given to the constructor is kept in a static field. Each holder derives the static
 * realWidth and realHeight from it, and getView uses those to size picture requests. These statics
 * are shared by every instance, so the most recently constructed adapter's width applies to all of
 * them.
 */
package com.mimenix.fragment.guidehome;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.fragment.store.LookPics;
import com.mimenix.info.GuideServicesInfo;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.Picasso;

import java.util.List;

class Guidehome_ServiceAdapter extends BaseAdapter {
    private List<GuideServicesInfo> datas;
    private LayoutInflater inflater;
    /**
     * Static, so each new adapter overwrites it for all existing ones.
     */
    private static int mWidth = 0;
    /**
     * Set by the GuideServiceHolder constructor. getView always creates a holder before its first
     * image request, so these are filled before use.
     */
    private static int realWidth, realHeight = 0;

    Guidehome_ServiceAdapter(List<GuideServicesInfo> datas, LayoutInflater inflater, int mWidth) {
        this.datas = datas;
        this.inflater = inflater;
        Guidehome_ServiceAdapter.mWidth = mWidth;
    }

    @Override
    public int getCount() {
        // datas must be non-null; unlike the story adapter there is no null check.
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        GuideServiceHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_guidedetail_services2, null);
            viewHolder = new GuideServiceHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GuideServiceHolder) view.getTag();
        }

        GuideServicesInfo data = datas.get(i);
        int type = data.getItemType();
        // Defaults apply when the type is not 1 to 5: an empty type name, a per-time unit and the
        // "说明：" label.
        String _type = "", unit = "元 / 次", _sit = "", _car = "", _carPlace = "说明：";
        // A null or empty pickup place hides the airport row.
        if (data.getPickPlace() == null || data.getPickPlace().length() == 0) {
            viewHolder.linAirport.setVisibility(View.GONE);
        } else {
            viewHolder.linAirport.setVisibility(View.VISIBLE);
            viewHolder.tvAirport.setText(data.getPickPlace());
        }
        // Types 1 and 3 are car services showing seats, model and luggage space. Types 2 and 4
        // hide the car row. Types 3 and 4 price per day. Type 5 puts the play name in the seat
        // slot and the days in the unit; for example, getOtherDay 2 gives "元 / 次 (2天)".
        if (type == 1) {
            viewHolder.tvCarTitle.setVisibility(View.VISIBLE);
            viewHolder.linCar.setVisibility(View.VISIBLE);
            _type = "接送机包车";
            viewHolder.tvSitTitle.setText("可乘人数：");
            _sit = data.getItemSit() + "人";
            _car = data.getItemModel();
            _carPlace = "行李空间：";
        } else if (type == 2) {
            viewHolder.tvCarTitle.setVisibility(View.VISIBLE);
            viewHolder.linCar.setVisibility(View.GONE);
            _type = "接送机徒步";
            _sit = "";
            _car = "";
        } else if (type == 3) {
            viewHolder.tvCarTitle.setVisibility(View.VISIBLE);
            viewHolder.linCar.setVisibility(View.VISIBLE);
            _type = "陪玩包车";
            viewHolder.tvSitTitle.setText("可乘人数：");
            _sit = data.getItemSit() + "人";
            _car = data.getItemModel();
            unit = "元 / 天";
            _carPlace = "行李空间：";
        } else if (type == 4) {
            viewHolder.tvCarTitle.setVisibility(View.VISIBLE);
            viewHolder.linCar.setVisibility(View.GONE);
            _type = "陪玩徒步";
            _sit = "";
            _car = "";
            unit = "元 / 天";
        } else if (type == 5) {
            viewHolder.tvCarTitle.setVisibility(View.GONE);
            viewHolder.linCar.setVisibility(View.VISIBLE);
            viewHolder.tvSitTitle.setText("游玩名称：");
            _type = "其他服务";
            unit = "元 / 次 (" + data.getOtherDay() + "天)";
            _sit = data.getOtherPlay();
            _car = "";
        }
        viewHolder.tvCarPlace.setText(_carPlace);
        viewHolder.tvFeeUnit.setText(unit);
        viewHolder.tvType.setText(_type);
        viewHolder.tvPrice.setText("" + data.getItemFee());
        viewHolder.tvSit.setText(_sit);
        viewHolder.tvCar.setText(_car);
        // Car types (1 and 3) show the luggage space; every other type shows the other-description
        // text.
        viewHolder.tvPlace.setText(type == 1 || type == 3 ? data.getItemSpace() : data.getOtherDesc());
        //拿出数据
        // An empty picture list gives no pictures (split would give one empty entry).
        final String[] pics = data.getItemPic().length() > 0 ? data.getItemPic().split(",") : new String[0];
        if (pics.length > 0) {
            viewHolder.tvPicNum.setVisibility(View.VISIBLE);
            viewHolder.tvPicNum.setText(pics.length + "张");
            Picasso.with(viewGroup.getContext())
                    .load(pics[0] + MyTools.qiniuWH(realWidth, realHeight))
                    .placeholder(R.drawable.placeholder_16_9)
                    .into(viewHolder.ivPic);
        } else {
            viewHolder.tvPicNum.setVisibility(View.GONE);
            // Cancelling the pending load stops a recycled row from later receiving the previous
            // item's picture.
            Picasso.with(viewGroup.getContext()).cancelRequest(viewHolder.ivPic);
            viewHolder.ivPic.setImageResource(R.drawable.placeholder_16_9);
        }
        // Rebound on every call so the listener uses this row's pics array and not the one from
        // the recycled row.
        viewHolder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pics.length != 0) {
                    Log.w("hurry", "进入查看评论图片界面");
                    Intent intent = new Intent(view.getContext(), LookPics.class);
                    // The viewer opens at the first picture with an empty comment.
                    intent.putExtra("index", 0);
                    intent.putExtra("pics", pics);
                    intent.putExtra("comment", "");
                    view.getContext().startActivity(intent);
                }
            }
        });
        return view;
    }

    private static class GuideServiceHolder {
        TextView tvCarPlace, tvType, tvPrice, tvSit, tvCar, tvPlace;
        private LinearLayout linCar;
        TextView tvCarTitle, tvSitTitle, tvFeeUnit;
        private LinearLayout linAirport;
        TextView tvAirport;
        private ImageView ivPic;
        TextView tvPicNum;

        GuideServiceHolder(View v) {
            tvCarPlace = ((TextView) v.findViewById(R.id.tvItem_carPlace));
            tvType = ((TextView) v.findViewById(R.id.tvItem_type_guideService));
            tvPrice = ((TextView) v.findViewById(R.id.tvItem_price_guideService));
            tvSit = ((TextView) v.findViewById(R.id.tvItem_sit_guideService));
            tvCar = ((TextView) v.findViewById(R.id.tvItem_car_guideService));
            tvPlace = ((TextView) v.findViewById(R.id.tvItem_place_guideService));
            linCar = ((LinearLayout) v.findViewById(R.id.linItem_services_car));
            tvCarTitle = ((TextView) v.findViewById(R.id.tvItem_carTitle));
            this.tvSitTitle = ((TextView) v.findViewById(R.id.tvItem_sitTitle));
            this.tvFeeUnit = ((TextView) v.findViewById(R.id.tvItem_feeUnit));
            this.linAirport = ((LinearLayout) v.findViewById(R.id.linItem_guideService_airport));
            this.tvAirport = ((TextView) v.findViewById(R.id.tvItem_guideService_airport));
            this.ivPic = ((ImageView) v.findViewById(R.id.ivItem_guideService_pic));
            // For example, mWidth 1080 at density 3 gives realWidth 1080−90=990 and realHeight
            // 990*9/16=556, with integer division dropping the fraction.
            realWidth = mWidth - MyTools.dip2px(30, v.getContext());
            realHeight = realWidth * 9 / 16;
            this.ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // New FrameLayout params replace the layout's own params, so the picture's parent must
            // be a FrameLayout.
            this.ivPic.setLayoutParams(new FrameLayout.LayoutParams(realWidth, realHeight));
            this.tvPicNum = ((TextView) v.findViewById(R.id.tvItem_guideService_picNum));
        }
    }
}
