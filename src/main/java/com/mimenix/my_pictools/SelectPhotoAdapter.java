/*
 * Renders a grid from a list of SelectPhotoEntity that it does not own: the caller keeps the same
 * list, changes it, then calls notifyDataSetChanged. Each cell shows a Picasso thumbnail and a
 * check icon chosen from isSelect, and recycled cells are reused through a ViewHolder stored as
 * the view tag.
 */
package com.mimenix.my_pictools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimenix.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 相册图片网格：缩略图加右上角的选中标记
 */
public class SelectPhotoAdapter extends BaseAdapter {

    /** 一张图片：本地路径，是否被选中 */
    public static class SelectPhotoEntity {
        public String imagePath;
        public boolean isSelect;
    }

    private Context context;
    /**
     * The same list object the caller passed in, not a copy.
     */
    private List<SelectPhotoEntity> pics;

    public SelectPhotoAdapter(Context context, List<SelectPhotoEntity> pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public SelectPhotoEntity getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_photo, parent, false);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic_selectPhoto);
            holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck_selectPhoto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SelectPhotoEntity item = pics.get(position);
        // Thumbnails are cropped to at most 250x250, and a recycled cell shows the placeholder
        // until its new image arrives.
        Picasso.with(context).load(new File(item.imagePath)).resize(250, 250).onlyScaleDown().centerCrop()
                .placeholder(R.drawable.placeholder_150).into(holder.ivPic);
        // Both states are set every time, so a recycled cell never keeps the previous item's mark.
        holder.ivCheck.setImageResource(item.isSelect ? R.drawable.radio_checked : R.drawable.radio);
        return convertView;
    }

    private class ViewHolder {
        private ImageView ivPic;
        private ImageView ivCheck;
    }
}
