/*
 * Binds a list of ServiceInfo entries to rows of item_store_service, showing the seat count, fee,
 * service label and vehicle model for each. getView reuses convertView through a MyServiceHolder
 * kept in the view's tag, so findViewById runs only when a row is first inflated. Each row's edit
 * text starts EditService_Activity with that entry and its list position.
 */
package com.mimenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.fragment.store.EditService_Activity;
import com.mimenix.info.ServiceInfo;

import java.util.List;

public class ListService_Adapter extends BaseAdapter {
	private Context mContext = null;// 上下文
	/**
	 * Held by reference: getCount, getItem and getView read the list passed to the constructor
	 * directly.
	 */
	private List<ServiceInfo> services = null;

	public ListService_Adapter(Context context, List<ServiceInfo> service) {
		mContext = context;
		services = service;
	}

	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int position) {
		return services.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are addressed only by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyServiceHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_store_service, null);
			holder = new MyServiceHolder();
			holder.tvCar = (TextView) convertView
					.findViewById(R.id.tvItem_service_car);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvItem_service_content);
			holder.tvEdit = (TextView) convertView
					.findViewById(R.id.tvItem_service_edit);
			holder.tvFee = (TextView) convertView
					.findViewById(R.id.tvItem_service_fee);
			holder.tvSitNum = (TextView) convertView
					.findViewById(R.id.tvItem_service_sit);
			convertView.setTag(holder);
		} else {
			holder = (MyServiceHolder) convertView.getTag();
		}

		// Every field is set on each bind, so a recycled holder keeps nothing from the row it
		// showed before.
		ServiceInfo info = services.get(position);

		holder.tvSitNum.setText(info.getItemSit() + "座");
		holder.tvFee.setText(info.getItemFee() + "");// 费用

		String _content = "";
		// 服务类型（1：接送机包车，2：接送机徒步，3：陪玩包车，4：陪玩（徒步），5：其它（可以自定义））
		int type = info.getItemType();
		// Types 1 to 4 map to fixed labels and 5 to the entry's own otherPlay text; any other
		// value, e.g. 0, leaves the content empty.
		if (type == 1) {
			_content = "接送机包车";
		} else if (type == 2) {
			_content = "接送机徒步";
		} else if (type == 3) {
			_content = "陪玩包车";
		} else if (type == 4) {
			_content = "陪玩徒步";
		} else if (type == 5) {
			_content = info.getOtherPlay();
		}

		holder.tvContent.setText(_content);
		holder.tvCar.setText(info.getItemModel());// 车信息

		// A new listener replaces the old one on each bind, so the captured position matches the
		// row being shown.
		holder.tvEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EditService_Activity.class);
				// The item is sent as Serializable; "index" lets the editor know which entry it
				// came from.
				intent.putExtra("info", services.get(position));
				intent.putExtra("index", position);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	static class MyServiceHolder {
		TextView tvFee;// 费用
		TextView tvSitNum;// 座位数
		TextView tvContent;// 服务内容
		TextView tvCar;// 车型
		TextView tvEdit;// 编辑
	}

}
