/*
 * Builds a confirmation dialog from a layout with cancel and confirm text, and picks its message
 * from the tag the fragment was shown with. It reports a confirm by casting the hosting Activity
 * to DelListeren and calling onSure. The hosting Activity must implement DelListeren, or the cast
 * fails when the user taps confirm.
 */
package com.mimenix.tools.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mimenix.R;
import com.mimenix.tools.MyTools;

public class DelDialog extends DialogFragment {

    public interface DelListeren {
        public void onSure();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_del_service, null);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, getActivity());
        dialog.getWindow().setAttributes(params);

        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel_del_service);
        TextView tvSure = (TextView) view.findViewById(R.id.tvSure_del_service);
        TextView tvContent = (TextView) view.findViewById(R.id.tvDialog_del_content);

        // getTag() is dereferenced here, so the fragment must be shown with a non-null tag. Any
        // tag other than the two handled keeps the layout's own message.
        if (getTag().equals("del_video_store")) {
            tvContent.setText("确认删除该视频？");
        } else if (getTag().equals("stop_ordering")) {
            tvContent.setText("确认变更接单状态？");
        }


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss the dialog here; closing it after onSure is left to the
                // Activity.
                DelListeren listeren = (DelListeren) getActivity();
                listeren.onSure();
            }
        });


        return dialog;
    }
}
