package com.mimenix.info;

import java.io.Serializable;

/**
 * 店铺资料上传 info（广播 provide_service_2 的 "info"）
 *
 */

public class UploadFile_Info implements Serializable {
}
