/*
 * Edits a list of story entries in a RecyclerView, where each row has a picture, a description
 * field, and buttons to add or delete an entry. Pictures are sized to the screen width minus a
 * margin. Remote ones load through Picasso and local ones through the activity's shared
 * imageLoader. A picture tap sends a "select_pic_mystory" broadcast carrying the row index. Adds
 * and deletes change the shared list in place and rebind every row. Typed text is written back
 * into the bound MyStory_Info through the EditText's tag.
 */
package com.mimenix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mimenix.R;
import com.mimenix.fragment.store.MyStory_Activity;
import com.mimenix.info.MyStory_Info;
import com.mimenix.tools.MyTools;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyStory_RecyclerAdpater extends RecyclerView.Adapter<MyStory_RecyclerAdpater.MyStoryHolder> {


    private Activity context;
    /**
     * Static, so the list passed to the latest constructor is the one every instance, and any
     * other class reading this field, sees; rows are added and removed in it directly and
     * description edits land in its items.
     */
    public static List<MyStory_Info> datas;
    private RecyclerView recyclerView;
    private int screenWidth;

    public MyStory_RecyclerAdpater(List<MyStory_Info> datas, Activity context, RecyclerView recyclerView,int screenWidth) {
        MyStory_RecyclerAdpater.datas = datas;
        this.context = context;
        this.recyclerView = recyclerView;
        this.screenWidth = screenWidth;
    }

    @Override
    public MyStoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mystory, parent,false);
        return new MyStoryHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyStoryHolder holder, final int position) {
        MyStory_Info _info = datas.get(position);
        String _pic = _info.getStoryImage();
        String _width= _info.getImageWidth();
        String _height = _info.getImageHeight();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Image width is the screen width less MyTools.dip2px(24, context); all the sizing below
        // derives from it.
        int picWidth = screenWidth - MyTools.dip2px(24,context);
        // A path containing "http" is loaded with Picasso, any other non-empty path goes to the
        // activity's imageLoader, and an empty path shows the bundled bg_mystory_pic in a 16:9
        // box.
        if (_pic.length() > 0) {
            if (_pic.contains("http")) {
                if (!TextUtils.isEmpty(_width) && !TextUtils.isEmpty(_height)){
                    // The height keeps the source aspect ratio at the new width: with picWidth
                    // 1000, width "500" and height "300", scale is 2.0 and h is 600; non-numeric
                    // strings make Float.valueOf throw NumberFormatException.
                    float scale = picWidth/Float.valueOf(_width);
                    float h = Float.valueOf(_height)*scale;

                    Log.w("hurry"," w = "+(float)picWidth+"  scale = "+scale+"  h = "+h);
                    params.height = (int)h;
                    params.width = picWidth;
                    holder.ivPic.setLayoutParams(params);
                    // The URL gets the MyTools.qiniu3_w_500() suffix appended, and onlyScaleDown
                    // lets Picasso shrink the image to picWidth by h but never enlarge it.
                    Picasso.with(context)
                            .load(_pic + MyTools.qiniu3_w_500())
                            .placeholder(R.drawable.placeholder_16_9)
                            .error(R.drawable.placeholder_16_9)
                            .resize(picWidth, (int)h)
                            .onlyScaleDown()
                            .into(holder.ivPic);
                }else {
                    // Without stored dimensions the box falls back to 16:9 in integer math, e.g.
                    // 1000*9/16 = 562.
                    params.height = picWidth*9/16;
                    holder.ivPic.setLayoutParams(params);
                    Picasso.with(context)
                            .load(_pic + MyTools.qiniu3_w_500())
                            .placeholder(R.drawable.placeholder_16_9)
                            .error(R.drawable.placeholder_16_9)
                            .into(holder.ivPic);
                }

            } else {
                MyStory_Activity.imageLoader.setAsyncBitmapFromSD(_pic, holder.ivPic, screenWidth - MyTools.dip2px(24, context), true, true, false);
            }

            Log.w("hurry","图片地址:"+_pic);

        } else {
            params.height = picWidth*9/16;
            holder.ivPic.setLayoutParams(params);
            holder.ivPic.setImageResource(R.drawable.bg_mystory_pic);
        }
        // The tag must be set before setText, because setText fires the watchers already on this
        // recycled EditText and they write into whatever info the tag holds; in this order the new
        // item just receives its own text back instead of a previous item being overwritten.
        holder.etDesc.setTag(_info);
        if (!TextUtils.isEmpty(_info.getStoryContent())){
            holder.etDesc.setText(_info.getStoryContent());
        }else {
            holder.etDesc.setText("");
        }


        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than bind time, so it stays right
                // after inserts and deletes; the broadcast receiver gets it as "index".
                Intent intent = new Intent("select_pic_mystory");
                intent.putExtra("index",holder.getAdapterPosition());
                context.sendBroadcast(intent);

                MyTools.hideInput(context,holder.etDesc);
            }
        });

        // 在当前条目之后插入一条空数据，刷新并滚动到新条目
        holder.linAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the holder has no position, getAdapterPosition returns -1 and the new entry
                // goes to index 0.
                int _index = holder.getAdapterPosition()+1;
                datas.add(_index,new MyStory_Info(0,"",""));

                // Rebinding every row re-runs onBindViewHolder, which sets fresh listeners and
                // tags on each holder.
                notifyDataSetChanged();
                recyclerView.scrollToPosition(_index);
            }
        });

        holder.linDelitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("hurry","删除 下标："+holder.getAdapterPosition());

                // At least one entry must always remain in the list. A tap before the list has
                // laid out again after the last change has no position yet and deletes nothing.
                if (datas.size()<=1){
                    Snackbar.make(v,"只有一条数据无法被删除！",Snackbar.LENGTH_SHORT).show();
                }else if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

                    /**
                     * 定义删除：
                     *    1.用户点击删除，
                     *      调用当前item的回收 holder.getAdapterPosition() 回调
                     *      并取得当前数据的索引调用删除某条数据的方法
                     *      执行完数据集合的某条数据删除之后调用notifydatachange进行全局更新数据
                     */

                    datas.remove(holder.getAdapterPosition());
                    notifyDataSetChanged();
                }
            }
        });

        // Each bind adds another watcher, and all of them read the tag at edit time, so typing
        // lands in whichever item is bound to this row now.
        holder.etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                MyStory_Info _info = (MyStory_Info)holder.etDesc.getTag();
                _info.setStoryContent(s+"");
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return datas == null ? 0 : datas.size();
    }



    /**
     * Holds the picture, the description field and the add and delete buttons found once in
     * item_mystory.
     */
    class MyStoryHolder extends RecyclerView.ViewHolder {
        private ImageView ivPic;
        private EditText etDesc;
        private LinearLayout linAdd;
        private LinearLayout linDelitem;

        MyStoryHolder(View itemView) {
            super(itemView);
            ivPic = (ImageView) itemView.findViewById(R.id.ivItem_mystory_pic);
            etDesc = (EditText)itemView.findViewById(R.id.etItem_mystory_desc);
            linAdd = (LinearLayout)itemView.findViewById(R.id.linItem_mystory_add);
            linDelitem = (LinearLayout)itemView.findViewById(R.id.linItem_mystory_delItem);
        }
    }
}
