/*
 * Wraps a ProgressDialog in a DialogFragment. Because it is non-cancelable, it closes only when
 * the code that showed it dismisses it.
 */
package com.mimenix.tools.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

// 正在加载
public class MyProgressDailog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        return dialog;
    }
}
