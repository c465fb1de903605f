/*
 * A form for one service item. A radio group picks one of five service types, and the current type
 * decides which input blocks are visible and which are required. On confirm, getPageData validates
 * the visible fields and builds a ServiceInfo, taking state, picture, id and sort from base(), and
 * onSure hands it back. base() and onSure are the hooks a subclass overrides to edit an existing
 * item instead of creating one.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.info.ServiceInfo;
import com.mimenix.tools.MyTools;

/**
 * 添加服务：填写一项服务，以 resultCode 25、extra "info"（ServiceInfo）返回
 * （ServiceContent_Activity、ProvideService_Frag 以请求码 25 打开，extra "sort" 为这项服务的序号）
 * 服务类型：1 接送机包车 2 接送机徒步 3 陪玩包车 4 陪玩徒步 5 其他服务
 */
public class AddService_Activity extends Activity implements View.OnClickListener {
    /**
     * Index i holds the radio button for service type i + 1; setType and the check listener both
     * convert between type number and view id through this order.
     */
    private static final int[] TYPE_IDS = {R.id.rb_addService_type1, R.id.rb_addService_type2,
            R.id.rb_addService_type3, R.id.rb_addService_type4, R.id.rb_addService_type5};

    protected TextView tvTitle, tvDel;
    protected EditText etFee, etPickPlace, etSit, etModel, etSpace, etOtherPlay, etOtherDay, etOtherDesc;
    private RadioGroup rgType;
    private LinearLayout linPick, linCar, linOther, linDesc;
    /**
     * The selected service type, 1 to 5. Only the check listener assigns it, so it follows the
     * radio group.
     */
    private int itemType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_add_service);
        initViews();
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle_addService);
        tvDel = (TextView) findViewById(R.id.tvDel_addService);
        etFee = (EditText) findViewById(R.id.et_addService_fee);
        etPickPlace = (EditText) findViewById(R.id.et_addService_pickPlace);
        etSit = (EditText) findViewById(R.id.et_addService_sit);
        etModel = (EditText) findViewById(R.id.et_addService_model);
        etSpace = (EditText) findViewById(R.id.et_addService_space);
        etOtherPlay = (EditText) findViewById(R.id.et_addService_otherPlay);
        etOtherDay = (EditText) findViewById(R.id.et_addService_otherDay);
        etOtherDesc = (EditText) findViewById(R.id.et_addService_otherDesc);
        linPick = (LinearLayout) findViewById(R.id.lin_addService_pick);
        linCar = (LinearLayout) findViewById(R.id.lin_addService_car);
        linOther = (LinearLayout) findViewById(R.id.lin_addService_other);
        linDesc = (LinearLayout) findViewById(R.id.lin_addService_desc);
        rgType = (RadioGroup) findViewById(R.id.rg_addService_type);
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to a type. For example, the third button (index 2)
                // gives itemType 3. An id not in the array leaves itemType unchanged.
                for (int i = 0; i < TYPE_IDS.length; i++) {
                    if (TYPE_IDS[i] == checkedId) {
                        itemType = i + 1;
                    }
                }
                setTypeViews();
            }
        });
        // When this changes the checked button, the listener sets itemType and the visibility of
        // the blocks for type 1.
        setType(1);
        findViewById(R.id.ivBack_addService).setOnClickListener(this);
        findViewById(R.id.tvSure_addService).setOnClickListener(this);
    }

    /**
     * 选中服务类型
     */
    protected void setType(int type) {
        // type must be 1 to 5, because it indexes TYPE_IDS at type - 1.
        rgType.check(TYPE_IDS[type - 1]);
    }

    /**
     * 按服务类型显示要填的项：机场（1、2），车辆（1、3），游玩名称和天数（5），说明（2、4、5）
     */
    private void setTypeViews() {
        // Example: type 3 shows only the car block; type 5 shows the other block and the
        // description block; type 1 shows the airport and car blocks.
        linPick.setVisibility(itemType == 1 || itemType == 2 ? View.VISIBLE : View.GONE);
        linCar.setVisibility(itemType == 1 || itemType == 3 ? View.VISIBLE : View.GONE);
        linOther.setVisibility(itemType == 5 ? View.VISIBLE : View.GONE);
        linDesc.setVisibility(itemType == 2 || itemType == 4 || itemType == 5 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_addService:
                finish();
                break;
            case R.id.tvSure_addService:
                ServiceInfo info = getPageData();
                if (info != null) {
                    onSure(info);
                }
                break;
        }
    }

    /**
     * 填好的服务返回给列表
     */
    protected void onSure(ServiceInfo info) {
        Intent data = new Intent();
        data.putExtra("info", info);
        // The opener reads result code 25 and the ServiceInfo under the "info" extra.
        setResult(25, data);
        finish();
    }

    /**
     * 新服务的编号、图片、序号和状态；编辑时沿用原服务的
     */
    protected ServiceInfo base() {
        // A new item starts with state "E", empty picture and texts, zero ids and counts, and the
        // sort number passed in the "sort" extra (default 1).
        return new ServiceInfo("E", "", 0, 0, 0, 0, getIntent().getIntExtra("sort", 1), "", "", "", "", 0, "");
    }

    /**
     * 获取界面已填数据，不完整时提示并返回 null；不属于该类型的项留空
     */
    private ServiceInfo getPageData() {
        String fee = etFee.getText().toString().trim();
        // Fields in hidden blocks are read as "", so text typed before switching to another type
        // is not saved.
        String pickPlace = linPick.getVisibility() == View.VISIBLE ? etPickPlace.getText().toString().trim() : "";
        String sit = linCar.getVisibility() == View.VISIBLE ? etSit.getText().toString().trim() : "";
        String otherPlay = linOther.getVisibility() == View.VISIBLE ? etOtherPlay.getText().toString().trim() : "";
        String otherDay = linOther.getVisibility() == View.VISIBLE ? etOtherDay.getText().toString().trim() : "";
        // Checks run in order: fee, then airport, then seat count, then play name. The first
        // failure shows a toast and returns null. Model, space, description and days are optional.
        if (fee.length() == 0) {
            MyTools.doToastShort(this, "请输入服务价格");
            return null;
        } else if (linPick.getVisibility() == View.VISIBLE && pickPlace.length() == 0) {
            MyTools.doToastShort(this, "请输入接送机场");
            return null;
        } else if (linCar.getVisibility() == View.VISIBLE && sit.length() == 0) {
            MyTools.doToastShort(this, "请输入可乘人数");
            return null;
        } else if (itemType == 5 && otherPlay.length() == 0) {
            MyTools.doToastShort(this, "请输入游玩名称");
            return null;
        }
        ServiceInfo base = base();
        // The fee is parsed as a double. An empty seat count or day count becomes 0, for example
        // "" gives 0 and "4" gives 4. State, picture, item id and sort come from base().
        return new ServiceInfo(base.getState(), base.getItemPic(), Double.valueOf(fee), base.getItemId(),
                sit.length() == 0 ? 0 : Integer.valueOf(sit), itemType, base.getSort(),
                linCar.getVisibility() == View.VISIBLE ? etModel.getText().toString().trim() : "",
                linCar.getVisibility() == View.VISIBLE ? etSpace.getText().toString().trim() : "",
                linDesc.getVisibility() == View.VISIBLE ? etOtherDesc.getText().toString().trim() : "",
                otherPlay, otherDay.length() == 0 ? 0 : Integer.valueOf(otherDay), pickPlace);
    }
}
