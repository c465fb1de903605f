/*
 * Shows a one-button confirmation from a layout and, on tap, casts the hosting Activity to
 * SureListeren and calls onSure. It mirrors DelDialog but sets no fixed width and never changes
 * its message by tag.
 */
package com.mimenix.tools.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mimenix.R;

public class SureDialog extends DialogFragment {

    public interface SureListeren {
        public void onSure();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sure_publish, null);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvSure = (TextView) view.findViewById(R.id.tvSure_publish);
        // tvContent is looked up but never used, so the layout's own text is always what the user sees.
        TextView tvContent = (TextView) view.findViewById(R.id.tvDialog_del_content);


        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler does not dismiss the dialog, so closing it is up to the
                // Activity's onSure. The cast fails if the hosting Activity does not implement
                // SureListeren.
                SureListeren listeren = (SureListeren) getActivity();
                listeren.onSure();
            }
        });

        return dialog;

    }
}
