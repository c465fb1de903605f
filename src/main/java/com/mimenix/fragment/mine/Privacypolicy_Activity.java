/*
 * Shows the static privacy policy layout and closes itself when the back image is tapped, with no
 * other state or logic.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mimenix.R;

public class Privacypolicy_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_privatepolicy);
        ImageView ivBack =(ImageView) findViewById(R.id.ivBack_privatePolicy);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
