/*
 * Shows the amount passed in the account double extra, which defaults to 0 when absent, and closes
 * on either the back or the confirm button.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mimenix.R;

/**
 * 支付宝绑定成功：显示存入零钱的金额
 */
public class BindAlipayOk_Activity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bindalipay_ok);
        double amount = getIntent().getDoubleExtra("account", 0);
        TextView tvAccount = (TextView) findViewById(R.id.tv_bindAlipayOk_account);
        tvAccount.setText("已存入零钱" + amount + "元");
        findViewById(R.id.ivBack_bindAlipayOk).setOnClickListener(this);
        findViewById(R.id.btn_bindAlipayOk_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both registered views share this handler, so any click simply finishes.
        finish();
    }
}
