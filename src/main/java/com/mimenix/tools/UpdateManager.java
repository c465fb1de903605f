/*
 * Shows a new-version dialog and, when the user agrees, opens downloadUrl with whatever app
 * handles ACTION_VIEW for it, such as a browser. mustUpdate is fixed at construction and controls
 * three things together: the message text, whether back or outside taps can cancel the dialog, and
 * whether a negative button is added.
 */
package com.mimenix.tools;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 发现新版本时提示下载（交给系统浏览器下载安装包）；强制更新时不能取消
 */
public class UpdateManager {

    private final Context mContext;
    private final String downloadUrl;
    private final boolean mustUpdate;

    public UpdateManager(Context context, String downloadUrl, boolean mustUpdate) {
        this.mContext = context;
        this.downloadUrl = downloadUrl;
        this.mustUpdate = mustUpdate;
    }

    public void checkUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage(mustUpdate ? "当前版本已停止使用，请下载新版本" : "是否下载新版本？")
                .setCancelable(!mustUpdate)
                .setPositiveButton("立即更新", null);
        if (!mustUpdate) {
            builder.setNegativeButton("以后再说", null);
        }
        final AlertDialog dialog = builder.create();
        // The positive button only exists once the dialog is shown, so its listener is replaced
        // here. The default button handling would always dismiss the dialog, while this listener
        // lets a forced update keep it open after the download starts.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // 强制更新时对话框一直保留
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Optional updates close the dialog before leaving, and forced ones keep
                        // it up so it can be tapped again.
                        if (!mustUpdate) {
                            dialog.dismiss();
                        }
                        download();
                    }
                });
            }
        });
        dialog.show();
    }

    private void download() {
        try {
            // If no installed app can view the URI, startActivity throws
            // ActivityNotFoundException, and the user only sees a short toast.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
        } catch (ActivityNotFoundException e) {
            MyTools.doToastShort(mContext, "无法打开下载地址");
        }
    }
}
