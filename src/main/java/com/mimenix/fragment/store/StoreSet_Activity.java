/*
 * Shows the store settings screen by applying the app theme and inflating its layout, with a click
 * handler that does nothing. Analytics pauses and resumes are reported only on API levels above
 * 21.
 */
package com.mimenix.fragment.store;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mimenix.R;
import com.mimenix.tools.MyTools;
import com.umeng.analytics.MobclickAgent;

public class StoreSet_Activity extends Activity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyTools.setTheme(StoreSet_Activity.this);
		setContentView(R.layout.act_store_set);

	}

	@Override
	public void onClick(View view)
	{
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (android.os.Build.VERSION.SDK_INT > 21)
		{
			/* 友盟统计 */
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (android.os.Build.VERSION.SDK_INT > 21)
		{
			/* 友盟统计 */
			MobclickAgent.onResume(this);
		}
	}
}
