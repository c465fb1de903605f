/*
 * Shows a comment's pictures as square thumbnails in a RecyclerView, loaded with Picasso. Tapping
 * a thumbnail opens LookPics with every picture URL, the tapped index and, when showComment is
 * set, the comment text. The thumbnail side is worked out in the ViewHolder constructor from the
 * static width and showComment. The adapter constructor writes those fields, so it must run before
 * any holder is created.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimenix.R;
import com.mimenix.fragment.guidehome.MyCommentInfo;
import com.mimenix.fragment.store.LookPics;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.Picasso;

public class RecyclerCommentPics_Adapter extends RecyclerView.Adapter<RecyclerCommentPics_Adapter.ViewHolder> {

    /**
     * Static, so every instance shares it. Each constructor overwrites it, and all holders then
     * size from the adapter built last.
     */
    public static int width; //  判断item的宽度
    public MyCommentInfo info;
    private Context mContext;
    private String[] pics = null;
    /**
     * Also static and overwritten by each constructor. It picks the margin subtracted in
     * ViewHolder and whether LookPics gets the comment text.
     */
    private static boolean showComment = false; //  是否显示评论

    public RecyclerCommentPics_Adapter(Context context, MyCommentInfo info, int width, boolean showComment) {
        this.mContext = context;
        this.info = info;
        RecyclerCommentPics_Adapter.width = width;
        RecyclerCommentPics_Adapter.showComment = showComment;
        // Held once; a later change to info does not reach this adapter. A null array gives an
        // empty list.
        this.pics = info.getPics();
    }

    @Override
    public RecyclerCommentPics_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_comment_pic_new, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerCommentPics_Adapter.ViewHolder viewHolder, int position) {
        // The image URL is the picture string with the suffix from MyTools.qiniu1_300() appended;
        // the placeholder shows until the load finishes.
        Picasso.with(mContext)
                .load(pics[position] + MyTools.qiniu1_300())
                .placeholder(R.drawable.placeholder_300)
                .into(viewHolder.pic);

        viewHolder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("devlog", "进入查看评论图片界面");
                Intent intent = new Intent(mContext, LookPics.class);
                // Read when the tap happens, not at bind time, so the index stays right if items
                // have shifted since the row was bound.
                intent.putExtra("index", viewHolder.getAdapterPosition());
                intent.putExtra("pics", pics);
                // With comments off, an empty string is still sent rather than leaving the extra
                // out.
                intent.putExtra("comment", showComment ? info.getComment() : "");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pics == null ? 0 : pics.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView pic;

        public ViewHolder(View v) {
            super(v);
            pic = (ImageView) v.findViewById(R.id.ivItem_comment_pic_new);
            int _width; //  图片宽高
            // Without comments, 38dp is taken off the width; with comments, 82dp. The side is the
            // rest divided by 3.5 and truncated. For example, if width is 1080 and dip2px(38)
            // returns 114, _width is 966 and each side is 276px.
            if (!showComment) {
                _width = width - MyTools.dip2px(38, v.getContext());
            } else {
                _width = width - MyTools.dip2px(82, v.getContext());
            }
            pic.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (_width / 3.5), (int) (_width / 3.5)));
        }
    }
}
