package com.mimenix.video_tools_2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * 注意传进来的Activity参数！！！
 */
public class VideoPlayUtil {

    /**
     * @param activity
     * @param title       当前播放视频的文件名（包括后缀）
     * @param videoPath   当前播放视频的文件所在路径
     */
    @SuppressLint("SdCardPath")
    public static void playLocalVideo2(Activity activity, String title, String videoPath) {
        // Builds the same intent as playLocalVideo, always typed video/mp4 whatever the file's
        // real format.
        Intent _intent = new Intent(Intent.ACTION_VIEW);

        String type = "video/mp4";

        // Android 7.0及以上用FileProvider，否则出现FileUriExposedException
        _intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // getUriForFile throws IllegalArgumentException when the path lies outside the paths
        // configured for that provider. startActivity throws ActivityNotFoundException if no app
        // can view the URI.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(activity,
                "com.mimenix.fileprovider", new File(videoPath)) : Uri.parse("file://" + videoPath);
        _intent.setDataAndType(uri, type);
        activity.startActivity(_intent);
    }

    /**
     * 播放本地视频库中的视频，如果不使用FileProvider会出现FileUriExposedException
     *
     * @param activity    调用方法的Activity
     * @param videoPath   当前播放视频的文件所在路径
     */
    @SuppressLint("SdCardPath")
    public static void playLocalVideo(Activity activity, String videoPath) {
        Log.w("hurry","videoPath = " + videoPath);
        Intent _intent = new Intent(Intent.ACTION_VIEW);

        // 临时添加读取权限
        _intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String type = "video/mp4";
        // 创建外部文件的点，适用于Android7.0及以上版本
        Uri contentUri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(activity,"com.mimenix.fileprovider",
                    new File(videoPath));
        } else {
            contentUri = Uri.parse("file://" + videoPath);
        }
        _intent.setDataAndType(contentUri, type);
        activity.startActivity(_intent);
    }

    /**
     * 播放网络视频
     *
     * @param activity    调用方法的Activity
     * @param type        播放网络视频的参数（可以搜索）
     * @param videoUrl    需要播放的网络视频路径
     */
    public static void playNetVideo(Activity activity, String type, String videoUrl) {
        Intent _intent = new Intent(Intent.ACTION_VIEW);
        if (TextUtils.isEmpty(type)) {
            type = "video/*";
        }
        Uri uri = Uri.parse(videoUrl);
        _intent.setDataAndType(uri, type);
        activity.startActivity(_intent);
    }

    /**
     * 播放网络视频，格式默认为mp4
     *
     * @param activity    调用方法的Activity
     * @param videoUrl    需要播放的网络视频路径
     */
    public static void playNetVideo(Activity activity, String videoUrl) {
        Intent _intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(videoUrl);
        // Unlike the three-argument overload, the type is fixed to video/mp4 and the caller cannot
        // change it.
        _intent.setDataAndType(uri, "video/mp4");
        activity.startActivity(_intent);
    }

    /**
     * @param videoView   需要播放的videoView
     * @param videoPath   需要播放的地址
     * @param context     上下文
     * @param isStart     是否开始播放
     */
    public static void playByVideoView(VideoView videoView, String videoPath, Context
            context, boolean isStart) {

        Uri uri = Uri.parse(videoPath);
        // A new MediaController is attached on every call. With isStart false the video is only
        // set up and can be started later through startPlayVideoView.
        MediaController mediaController = new MediaController(context);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);

        if (isStart) {
            videoView.start();
        }
        videoView.requestFocus();
    }

    /**
     * videoView开始播放
     *
     * @param videoView   需要播放的videoView
     */
    public static void startPlayVideoView(VideoView videoView) {
        videoView.start();
    }
}
