/*
 * Binds a list of BitmapEntity to rows showing a thumbnail, name, formatted size and duration. The
 * adapter keeps the caller's list object rather than a copy, so bitmaps filled in later by the
 * activity appear after notifyDataSetChanged. getView inflates a fresh row on each call and fills
 * it through initializeViews.
 */
package com.mimenix.video_tools_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint({"InflateParams", "ViewHolder"})
public class VideodetailListviewAdapter extends BaseAdapter {
    private Context context;
	private List<BitmapEntity> objects = new ArrayList<BitmapEntity>();

	private LayoutInflater layoutInflater;

    public VideodetailListviewAdapter(Context _context, List<BitmapEntity> objects) {
        context = _context;
        layoutInflater = LayoutInflater.from(_context);
        // Keeps the passed reference, replacing the empty default list.
        this.objects = objects;
    }

	// Swaps in another list and returns it; the ListView redraws only after notifyDataSetChanged
	// is called.
	public List<BitmapEntity> setObjects(List<BitmapEntity> objects) {
		this.objects = objects;
		return objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public BitmapEntity getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call builds a new row view and ViewHolder.
        View view = layoutInflater.inflate(R.layout.newcluedetail_listview,
                null);

		ViewHolder viewHolder = new ViewHolder();

		viewHolder.imgv = (ImageView) view.findViewById(R.id.imgv);
        viewHolder.name = (TextView) view.findViewById(R.id.tv);
        viewHolder.size = (TextView) view.findViewById(R.id.video_size);
        viewHolder.duration = (TextView) view.findViewById(R.id.video_time_long);

        view.setTag(viewHolder);
        this.initializeViews(getItem(position), viewHolder);
		return view;

	}

    private void initializeViews(BitmapEntity object, ViewHolder holder) {
        // A row whose thumbnail is still null keeps whatever image its freshly inflated layout
        // defines.
        if (object.getBitmap() != null) {
            holder.imgv.setImageBitmap(object.getBitmap());
        }
        holder.name.setText(object.getName());
        String size = FormetFileSize(object.getSize());
        holder.size.setText(size);
        holder.duration.setText(TimeChange.setTime(object.getDuration()));
    }

    // Picks the unit by 1024-based limits: 1024 bytes, 1048576 (1024²) and 1073741824 (1024³). The
    // two-decimal text is parsed back by Double.valueOf, which drops trailing zeros, so 1536
    // becomes "1.50" and then "1.5KB", and 500 becomes "500.0B". The US symbols keep the separator
    // a dot so the parsing works in any locale.
    private static String FormetFileSize(long fileS) {// 转换文件大小
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));//Double.valueOf只读小数点
        String sizeText = "";
        if (fileS < 1024) {
            sizeText = Double.valueOf(df.format((double) fileS)) + "B";
        } else if (fileS < 1048576) {
            sizeText = Double.valueOf(df.format((double) fileS / 1024)) + "KB";
        } else if (fileS < 1073741824) {
            sizeText = Double.valueOf(df.format((double) fileS / 1048576)) + "MB";
        } else {
            sizeText = Double.valueOf(df.format((double) fileS / 1073741824)) + "GB";
        }
        return sizeText;
    }

    protected class ViewHolder {
        private ImageView imgv;
        private TextView name, size, duration;
    }
}
