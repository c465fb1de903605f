package com.mimenix.tools.views;

import android.app.Activity;

/**
 * 注册、申请导游等界面的基类（android.app.Activity，子类用 getFragmentManager、showDialog 等）
 */
public class BaseActivity extends Activity {
}
