/*
 * Shows a two-choice gender picker over the given Context. It writes the chosen label straight
 * into the TextView passed in, then dismisses. There is no callback, so the TextView's new text is
 * the only result the caller gets.
 */
package com.mimenix.tools.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.tools.MyTools;

public class MyDialog {

    public static void showGendarPop(Context context, final TextView tv) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gendar, null);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog is shown first, and only then are its window attributes read and the 150 dp
        // width applied. DelDialog does the reverse, setting its width before the fragment shows
        // it.
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); //获取对话框当前的参数值

        params.width = MyTools.dip2px(150, context);
        dialog.getWindow().setAttributes(params); //按设置完成对话框的大小

        TextView tvMan = (TextView) view.findViewById(R.id.tvGendar_dialog_man);
        TextView tvWomen = (TextView) view.findViewById(R.id.tvGendar_dialog_women);

        tvMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText("男");
                dialog.dismiss();
            }
        });
        tvWomen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText("女");
                dialog.dismiss();
            }
        });
    }
}
