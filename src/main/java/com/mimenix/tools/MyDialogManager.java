/*
 * Builds a non-cancelable notice dialog from the dialog_service_complete layout, with a confirm
 * button that stays disabled during a countdown. onCreateDialog picks the title, text and
 * cancel-button visibility from the fragment's tag. It then posts a Runnable on the confirm view
 * once per second, which updates the label until secondsLeft reaches zero and then enables the
 * button. A tap on confirm calls the listener from setOnDialogClickSureListener when one is set
 * and otherwise dismisses the dialog.
 */
package com.mimenix.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mimenix.R;

public class MyDialogManager extends DialogFragment {
    private OnDialogClickSureListener mOnDialogClickSureListener;
    /**
     * Countdown state changed only by the posted Runnable; it starts at 5 and is never reset, so
     * the countdown runs once per fragment instance.
     */
    int secondsLeft = 5;

    public void setOnDialogClickSureListener(OnDialogClickSureListener onDialogClickSureListener) {
        mOnDialogClickSureListener = onDialogClickSureListener;
    }

    public interface OnDialogClickSureListener {
        void onDialogClickSure();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View _view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_service_complete, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        // Not cancelable, so the only way out is the sure button once the countdown ends, or
        // cancel when it is shown. Set on the fragment, which hands its flag to the dialog.
        setCancelable(false);
        _dialog.show();
        //改变dialog
        Window window = _dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Fixed width of 280 dp, converted to pixels with MyTools.dip2px.
        layoutParams.width = MyTools.dip2px(280.0f, getActivity());
        layoutParams.windowAnimations = R.style.DialogAnim_1;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvTitle = (TextView) _view.findViewById(R.id.tvDialog_manager_title);
        TextView tvTip = (TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail);
        TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
        final TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);

        String title = "";
        String content = "";
        boolean showCancel = true;
        // getTag() returns the tag given when the fragment was shown. Only "msg_shouldKnow" fills
        // the title and text and hides cancel; any other tag gives empty texts with cancel
        // visible, and a null tag throws here.
        if (getTag().equals("msg_shouldKnow")) {
            showCancel = false;
            title = "去兜兜当地人须知";
            content = "1、请勿在聊天过程中使用第三方社交软件：如微信、QQ、MSN等；\n" +
                    "\n" +
                    "2、请勿私下进行交易，去兜兜无法提供在线交易外的一切保障；\n" +
                    "\n" +
                    "3、未经客户主动询问，请勿向客户推荐购物场所或带领客户去购物场所；\n" +
                    "\n" +
                    "4、与客户保持良好地前期沟通，如果得到客户好评您的店铺有可能被推荐到首页位置.\n";

        }
        tvTitle.setText(title);
        tvTip.setText(content);
        tvSure.setText("进入去兜兜" + "    5S");
        tvSure.setClickable(false);
        tvSure.setTextColor(Color.parseColor("#999999"));
        // Timing from 5: the ticks at 1 s through 5 s show 4S down to 0S, and the tick at 6 s
        // finds zero and enables the button. The button therefore unlocks six seconds after the
        // dialog is built, with 0S shown for one second.
        tvSure.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (secondsLeft == 0) {
                    tvSure.setTextColor(Color.parseColor("#3399ff"));
                    tvSure.setText("进入去兜兜");
                    tvSure.setClickable(true);
                    tvSure.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public void onClick(View view) {
                            // When a listener is set, the dialog is not dismissed here; the
                            // listener has to close it if that is wanted.
                            if (mOnDialogClickSureListener != null) {
                                mOnDialogClickSureListener.onDialogClickSure();
                            } else {
                                _dialog.dismiss();
                            }
                        }
                    });
                } else {
                    secondsLeft--;
                    tvSure.setText("进入去兜兜" + "    " + secondsLeft + "S");
                    tvSure.postDelayed(this, 1000);
                }
            }
        }, 1000);

        tvCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dialog.dismiss();
            }
        });

        return _dialog;
    }
}
