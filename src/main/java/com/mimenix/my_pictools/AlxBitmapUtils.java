/*
 * Because the list is static, it outlives any single screen and has to be cleared explicitly to
 * start a fresh selection.
 */
package com.mimenix.my_pictools;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的临时列表：相册选择（SelectPhotoActivity）、拍照和预览删除（GalleryActivity）都改这一个列表，
 * 上传和提交时读它
 */
public class AlxBitmapUtils {

    public static List<SelectPhotoAdapter.SelectPhotoEntity> selectPics = new ArrayList<SelectPhotoAdapter.SelectPhotoEntity>();
}
