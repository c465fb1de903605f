/*
 * Shows and hides a loading overlay found in an activity's layout. The constructor casts the
 * wrapped object to Activity and looks up the container and image views at once, so the activity's
 * content view must already be set. showAnim(true) plays a GIF into the image through Glide.
 * showAnim(false) fades out, hides the container and clears every field, which leaves the instance
 * unusable afterwards.
 */
package com.mimenix.tools;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.mimenix.R;

import java.lang.ref.WeakReference;

public class LoadingAnimManager<T> {
    private WeakReference<T> mActivity;

    private LinearLayout linAnim;
    private ImageView ivAnim;

    public LoadingAnimManager(T activity) {
        mActivity = new WeakReference<>(activity);
        inflateView();
    }

    private void inflateView() {
        linAnim = (LinearLayout) ((Activity) mActivity.get()).findViewById(R.id.linAnim_guidehome);
        ivAnim = (ImageView) ((Activity) mActivity.get()).findViewById(R.id.ivAnim_guidehome);
    }

    public void showAnim(boolean show) {
        if (show) {
            Glide.with((Activity) mActivity.get()).load(R.drawable.loadding_main).asGif().into(ivAnim);
        } else {
            Animation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            mAlphaAnimation.setDuration(300);
            ivAnim.setAnimation(mAlphaAnimation);
            linAnim.setAnimation(mAlphaAnimation);
            linAnim.setVisibility(View.GONE);
            ivAnim = null;
            linAnim = null;
            mActivity = null;
            Log.w("hurry", "隐藏加载动画");
        }
    }
}
