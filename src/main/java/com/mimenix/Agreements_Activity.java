/*
 * Shows the service agreement layout and closes itself when the back icon is tapped; it keeps no
 * state of its own.
 */
package com.mimenix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 服务协议
 */
public class Agreements_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_agreements);
        findViewById(R.id.ivBack_agreements).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
