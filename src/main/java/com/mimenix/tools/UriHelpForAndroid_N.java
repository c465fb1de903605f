/*
 * Starts the camera app to write a full-size photo to the given file; the result reaches the
 * activity's onActivityResult under the request code passed in. From Android N on, the file is
 * shared through a FileProvider content URI, because exposing a file URI to another app there
 * raises FileUriExposedException. Earlier versions use a plain file URI.
 */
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

    public UriHelpForAndroid_N(T activity) {
        mActivity = new WeakReference<T>(activity);
    }

    /**
     * The activity must still be alive, and the file path must be covered by the
     * "com.mimenix.fileprovider" paths configuration.
     */
    public void takePhoto(File cameraFile, int code) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri cameraUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraUri = FileProvider.getUriForFile((Activity) mActivity.get(), "com.mimenix.fileprovider", cameraFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        }
        ((Activity) mActivity.get()).startActivityForResult(cameraIntent, code);
    }
}
