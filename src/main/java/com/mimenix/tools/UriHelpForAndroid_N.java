package com.mimenix.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.ref.WeakReference;

public class UriHelpForAndroid_N<T> {
    private WeakReference<T> mActivity;

    public UriHelpForAndroid_N(T av) {
        mActivity = new WeakReference<T>(av);
    }

    /**
     * The activity must still be alive, and the file path must be covered by the
     * "com.mimenix.fileprovider" paths configuration.
     */
    public void takePhoto(File mCameraFile, int code) {
        Intent mFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri mCameraUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mCameraUri = FileProvider.getUriForFile((Activity) mActivity.get(), "com.mimenix.fileprovider", mCameraFile);
            mFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        } else {
            mFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        }
        ((Activity) mActivity.get()).startActivityForResult(mFromCameraIntent, code);
    }
}
