/*
 * Shows the invitation code stored under "invitation_code" in the shared preferences file and
 * copies it to the clipboard when the copy text is tapped.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.tools.MyTools;
import com.umeng.analytics.MobclickAgent;

public class InvitationCode_Activity extends Activity implements View.OnClickListener {
    private ClipboardManager clipboardManager;
    private TextView tvCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invitation_code);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
    }

    private void initView() {
        TextView tvCopy = findViewById(R.id.tv_invitationCode_copy);
        tvCode = findViewById(R.id.tv_invitationCode);
        SharedPreferences shared = getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);
        // If no code has been saved yet, the fixed default passed to getString is shown instead.
        tvCode.setText(shared.getString("invitation_code", "1234lg"));
        tvCopy.setOnClickListener(this);
        findViewById(R.id.ivBack_invitationCode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_invitationCode:
                finish();
                break;

            case R.id.tv_invitationCode_copy:
                // Empty text copies nothing and shows no toast. Otherwise the code goes on the
                // clipboard as plain text labelled "text", and a short confirmation appears.
                if (tvCode.getText().toString().length() > 0) {
                    ClipData myClip = ClipData.newPlainText("text", tvCode.getText().toString());
                    clipboardManager.setPrimaryClip(myClip);
                    MyTools.doToastShort(this, "已复制");
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session events are sent only on API level 22 and above; the same check guards
        // onResume.
        if (Build.VERSION.SDK_INT > 21) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT > 21) {
            MobclickAgent.onResume(this);
        }
    }
}
