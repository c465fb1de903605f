/*
 * Reuses the add-service form to edit one existing item. After the parent builds the form, it
 * fills every field from the passed ServiceInfo and shows a delete button. base() returns the
 * original item, so its state, picture, id and sort carry over into the edited copy. Confirm and
 * delete are both reported as local broadcasts keyed by the list index, not as an activity result.
 */
package com.mimenix.fragment.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.mimenix.R;
import com.mimenix.info.ServiceInfo;

/**
 * 编辑服务（RecyclerService_Adapter 打开，extra "info" 为 ServiceInfo，"index" 为它在列表中的位置）：
 * 确定时发应用内广播 "provide_edit_service"（index、info），删除时发 "provide_del_service"（index），
 * 由 ServiceContent_Activity、ProvideService_Frag 接收
 */
public class EditService_Activity extends AddService_Activity {
    private ServiceInfo info;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate must run first so the views exist and its setType(1) happens
        // before switching to the item's own type.
        super.onCreate(savedInstanceState);
        info = (ServiceInfo) getIntent().getSerializableExtra("info");
        index = getIntent().getIntExtra("index", -1);
        tvTitle.setText("编辑服务");
        tvDel.setVisibility(View.VISIBLE);
        tvDel.setOnClickListener(this);
        setType(info.getItemType());
        // A whole fee is shown without decimals: 120.0 shows as "120", while 99.5 stays "99.5".
        etFee.setText(info.getItemFee() % 1 == 0 ? "" + (int) info.getItemFee() : "" + info.getItemFee());
        etPickPlace.setText(info.getPickPlace());
        // Zero seats or days show as an empty box, which getPageData turns back into 0.
        etSit.setText(info.getItemSit() > 0 ? "" + info.getItemSit() : "");
        etModel.setText(info.getItemModel());
        etSpace.setText(info.getItemSpace());
        etOtherPlay.setText(info.getOtherPlay());
        etOtherDay.setText(info.getOtherDay() > 0 ? "" + info.getOtherDay() : "");
        etOtherDesc.setText(info.getOtherDesc());
    }

    @Override
    public void onClick(View v) {
        // Only delete is handled here; back and confirm go to the parent, whose confirm ends in
        // the overridden onSure.
        if (v.getId() == R.id.tvDel_addService) {
            Intent intent = new Intent("provide_del_service");
            intent.putExtra("index", index);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected ServiceInfo base() {
        return info;
    }

    @Override
    protected void onSure(ServiceInfo edited) {
        Intent intent = new Intent("provide_edit_service");
        intent.putExtra("index", index);
        intent.putExtra("info", edited);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
