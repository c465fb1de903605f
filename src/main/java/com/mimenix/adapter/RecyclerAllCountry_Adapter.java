/*
 * Lists AllCountry_Info entries as single text rows showing each entry's city, or its country when
 * the city is null, and reports a tapped row through the optional OnItemClick callback. Rows fade
 * in whenever they are attached to the window and lose that animation on detach.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.AllCountry_Info;

import java.util.List;

public class RecyclerAllCountry_Adapter extends
        RecyclerView.Adapter<RecyclerAllCountry_Adapter.ViewHolder> {

    /**
     * Kept by reference, not copied.
     */
    private List<AllCountry_Info> places;
    private Context mContext;

    /**
     * May stay null, in which case rows get no click handler.
     */
    private OnItemClick mOnItemClickLitener;

    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
        this.mOnItemClickLitener=mOnItemClickLitener;
    }

    public interface OnItemClick {
        void onItemClick(AllCountry_Info country,int position);
    }

    public RecyclerAllCountry_Adapter(Context context, List<AllCountry_Info> places) {
        mContext = context;
        this.places = places;
    }

    @Override
    public RecyclerAllCountry_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                                   int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_allcountry, viewGroup, false);
        return new RecyclerAllCountry_Adapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerAllCountry_Adapter.ViewHolder viewHolder, final int
            position) {
        // An empty city string still wins over the country; only a null city falls back.
        String name = null;
        if (places.get(position).getCity()==null){
            name = places.get(position).getCountry();
        }else {
            name = places.get(position).getCity();
        }

        // When both city and country are null, a fixed placeholder text is shown.
        viewHolder.tvCountryName.setText(name==null?"空":name);
        // Attached only if a callback was registered before this bind; a callback set later
        // reaches a row only once that row is bound again.
        if (mOnItemClickLitener!=null){
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(places.get(position),position);
                }
            });
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCountryName;

        public ViewHolder(View v) {
            super(v);
            tvCountryName= (TextView) v.findViewById(R.id.tvItem_allCountry);
        }
    }


    protected void setAnimation(View viewToAnimate) {
        Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim
                .fade_two);
        viewToAnimate.startAnimation(animation);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerAllCountry_Adapter.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Log.w("hurry", "onViewAttachedToWindow");
        // Runs on every attach, including when a recycled row scrolls back into view, so each
        // reappearance replays the fade.
        setAnimation(holder.itemView);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerAllCountry_Adapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Log.w("hurry", "onViewDetachedFromWindow");
        // Clears the fade so a reused view does not carry the previous animation.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return places == null ? 0 : places.size();
    }
}
