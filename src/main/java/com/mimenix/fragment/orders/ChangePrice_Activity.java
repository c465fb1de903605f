/*
 * Lets a user choose one of three price-change reasons, add an optional remark, and enter a new
 * price no greater than the order total. The new price is then submitted as a GET request to
 * either the refund-fee endpoint or the unpaid-order price endpoint, depending on the "type"
 * extra. getData must succeed first, because it validates the input and builds trueReason, which
 * both request builders read. The OkHttp callbacks run off the main thread, so they pass results
 * as Messages through a static Handler to postUI. postUI closes the progress dialog, shows a toast
 * and, on success, broadcasts and finishes.
 */
package com.mimenix.fragment.orders;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 不同情况的改价
 * */
public class ChangePrice_Activity extends Activity implements View.OnClickListener {

	private TextView tvReasonTwo, tvReasonMine, tvReasonOther;
	private EditText etChangeFee, etRemark;

	/**
	 * 0 means no reason has been picked yet, and getData refuses it; 1, 2 and 3 match the three
	 * reason buttons and the argument of changeReason.
	 */
	private int reasonType = 0;//改价理由类型
	private String mReason = "双方协商";//改价理由
	/**
	 * getData builds this as mReason plus "," and the remark when the remark is non-empty. For
	 * example, reason 双方协商 with remark "late" gives "双方协商,late".
	 */
	private String trueReason = "";//真正的改价理由，有可能有备注

	private String orderCode = "";//订单编号
	private String type = "";//改价类型：refund 或 change
	private String otherName="";//标题文字,头部文字
	/**
	 * The upper bound that getData applies to the new price. It is also shown as the label text
	 * and the input hint.
	 */
	private double totalFee = 0;//订单合计价格
	private ProgressDialog dialog = null;
	/**
	 * Created with this activity as its target. Background callbacks post here so that postUI runs
	 * on the main thread.
	 */
	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_changeprice);

		//获取订单编号
		orderCode = getIntent().getStringExtra("orderCode");
		type = getIntent().getStringExtra("type");//refund 或 change
		// If the extra is missing this stays 0. Then any non-zero price entered is either above
		// the total or zero, so getData refuses every entry.
		totalFee = getIntent().getDoubleExtra("totalFee", 0);
		otherName=getIntent().getStringExtra("otherName");

		initViews();
	}

	//初始化视图
	private void initViews() {
		TextView tvTitle=(TextView)findViewById(R.id.tvTitle_changeprice);
		ImageView ivClose = (ImageView) findViewById(R.id.ivClose_changeprice);
		TextView tvTotalFee = (TextView) findViewById(R.id.tv_changeprice_allfee);
		// Uses Double's string form, so a total of 120 shows as "120.0".
		tvTotalFee.setText(totalFee + "");
		tvReasonTwo = (TextView) findViewById(R.id.tvReason_changeprice_two);
		tvReasonMine = (TextView) findViewById(R.id.tvReason_changeprice_mine);
		tvReasonOther = (TextView) findViewById(R.id.tvReason_changeprice_other);
		TextView tvSure = (TextView) findViewById(R.id.tvSure_changeprice);

		etChangeFee = (EditText) findViewById(R.id.et_changeprice_changefee);//将要改变的价格
		etRemark = (EditText) findViewById(R.id.et_changeprice_remark);//改价备注

        etChangeFee.setHint(totalFee + "");
        tvTitle.setText(otherName);

		// All five clickable views share this activity's onClick, which dispatches on the view id.
		ivClose.setOnClickListener(this);
		tvReasonTwo.setOnClickListener(this);
		tvReasonMine.setOnClickListener(this);
		tvReasonOther.setOnClickListener(this);
		tvSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivClose_changeprice://关闭
				finish();
				break;

			case R.id.tvReason_changeprice_two://双方协商
				// Tapping the already selected reason is ignored, so the buttons are not repainted
				// for no change.
				if (reasonType != 1) {
					mReason = "双方协商";
					reasonType = 1;
					changeReason(reasonType);
				}
				break;

			case R.id.tvReason_changeprice_mine://自身原因
				if (reasonType != 2) {
					mReason = "自身原因";
					reasonType = 2;
					changeReason(reasonType);
				}
				break;

			case R.id.tvReason_changeprice_other://游客原因
				if (reasonType != 3) {
					mReason = "游客原因";
					reasonType = 3;
					changeReason(reasonType);
				}
				break;

			case R.id.tvSure_changeprice://确定提交请求改价
				// Validation comes first because it fills trueReason. showDialog(1) goes through
				// onCreateDialog, which reuses a single ProgressDialog.
				if (getData()) {
					showDialog(1);
					if (type.equals("refund")) {
						changeRefundFee();
					} else if (type.equals("change")) {
						changeFee();
					}
				}
				break;
		}
	}

	//获取数据
	private boolean getData() {
		if (reasonType == 0) {
			MyTools.doToastShort(this, "请选择改价原因");
			return false;
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(mReason);

		String remark = etRemark.getText().toString();
		buffer.append(remark.length() == 0 ? "" : "," + remark);
		trueReason = buffer.toString();

		// mReason is always set once a reason button is chosen, so with reasonType != 0 this length
		// check does not reject.
		if (trueReason.length() <=1) {
			MyTools.doToastShort(this, "请务必填写改价原因");
			return false;
		}

		// An empty field is refused before parsing, since Double.valueOf would throw on it.
		if (etChangeFee.getText().toString().length() == 0) {
			MyTools.doToastShort(this, "变更后价格不能为0");
			return false;
		}

		// Text that is not a number, such as "." alone, is refused.
		double changeFee;
		try {
			changeFee = Double.valueOf(etChangeFee.getText().toString());
		} catch (NumberFormatException e) {
			MyTools.doToastShort(this, "请输入正确的价格");
			return false;
		}
		// With totalFee 100, an input of 120 is refused here and 80 passes. Equality with the
		// total is allowed because only a strictly greater value is refused.
		if (changeFee == 0) {
			MyTools.doToastShort(this, "改价价格不能为0");
			return false;
		} else {
			if (changeFee > totalFee) {
				MyTools.doToastShort(this, "改价后不能大于原价格");
				return false;
			}
		}
		return true;
	}

	//退款改价参数
	private String initRefundParam() {
		JSONObject object = new JSONObject();
		try {
			object.put("amount", Double.valueOf(etChangeFee.getText().toString()));
			object.put("orderCode", orderCode);
			object.put("remark", trueReason);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	//修改退款价格
	private void changeRefundFee() {
		// The amount goes in as raw text, while the order code and reason are escaped with
		// Uri.encode. The string returned by MyTools.guideIdAndToken is appended last.
		String url = UrlTools.change_refund_fee + "?amount=" + etChangeFee.getText().toString() + "&orderCode=" + Uri.encode(orderCode)
				+ "&remark=" + Uri.encode(trueReason) + MyTools.guideIdAndToken(this);

		Log.w("hurry", "修改退款价格url=" + url);
		Request request = new Request.Builder()
				.url(url)
				.build();
		((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry", "onFailure=" + e.getMessage());
				Message msg = new Message();
				msg.what = MyConstant.NET_FALSE;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The response body can be read only once, so it is kept in res for logging and
				// parsing.
				String res = response.body().string();
				Log.w("hurry", "onResponse=" + res);

				try {
					JSONObject object = new JSONObject(res);
					int code = object.getInt("code");
					// A JSON "code" of 200 means success. Refund success is sent as CODE_OK so
					// postUI can tell it apart from a plain price change. Any other code sends the
					// server's "message" as NET_FALSE text.
					if (code == 200) {
						handler.sendEmptyMessage(MyConstant.CODE_OK);
					} else {
						Message msg = new Message();
						msg.what = MyConstant.NET_FALSE;
						msg.obj = object.getString("message");
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					// A body that is not JSON, or lacks "code" or "message", ends here. The
					// exception text is then shown as the failure toast.
					Message msg = new Message();
					msg.what = MyConstant.NET_FALSE;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
	}

	//改价参数
	private String initParam() {
		JSONObject object = new JSONObject();
		try {
			object.put("amount", Double.valueOf(etChangeFee.getText().toString()));
			object.put("orderCode", orderCode);
			object.put("reason", trueReason);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	//未付款时修改订单价格
	private void changeFee() {
		String url = UrlTools.change_fee + "?amount=" + etChangeFee.getText().toString() + "&orderCode=" + Uri.encode(orderCode)
				+ "&reason=" + Uri.encode(trueReason) + MyTools.guideIdAndToken(this);
		Log.w("hurry", "未付款时修改价格url=" + url);
		Request request = new Request.Builder()
				.url(url)
				.build();
		((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry", "onFailure=" + e.getMessage());
				Message msg = new Message();
				msg.what = MyConstant.NET_FALSE;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String res = response.body().string();
				Log.w("hurry", "onResponse=" + res);

				try {
					JSONObject object = new JSONObject(res);
					int code = object.getInt("code");
					if (code == 200) {
						// Unlike the refund path, success here is NET_OK, which finishes without
						// setting a result code.
						handler.sendEmptyMessage(MyConstant.NET_OK);
					} else {
						Message msg = new Message();
						msg.what = MyConstant.NET_FALSE;
						msg.obj = object.getString("message");
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = MyConstant.NET_FALSE;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
	}

	//设置改价原因的颜色
	private void changeReason(int type) {
		// Exactly one of the three reason buttons is drawn selected, matching the value in
		// reasonType (1, 2 or 3).
		tvReasonTwo.setBackgroundResource(type == 1 ? R.drawable.btn_blue_shen : R.drawable.btn_code_blue_shen);
		// The selected button gets white text on the filled drawable; the others get blue_shen
		// text on the outlined drawable.
		tvReasonTwo.setTextColor(type == 1 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.blue_shen));
		tvReasonMine.setBackgroundResource(type == 2 ? R.drawable.btn_blue_shen : R.drawable.btn_code_blue_shen);
		tvReasonMine.setTextColor(type == 2 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.blue_shen));
		tvReasonOther.setBackgroundResource(type == 3 ? R.drawable.btn_blue_shen : R.drawable.btn_code_blue_shen);
		tvReasonOther.setTextColor(type == 3 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.blue_shen));
	}

	//更新UI
	private void postUI(Message msg) {
		// The dialog is dismissed before every outcome, success or failure, so the user can retry
		// after a failure toast.
		if (dialog != null) {
			dialog.dismiss();
		}

		switch (msg.what) {
			case MyConstant.NET_FALSE:
				MyTools.doToastShort(this, msg.obj.toString());
				break;
			case MyConstant.NET_OK:
				MyTools.doToastShort(this, "服务价格修改成功！");
				// Both success branches broadcast "guide_change_price" so that receivers elsewhere
				// can refresh.
				sendBroadcast(new Intent("guide_change_price"));
				finish();
				break;
			case MyConstant.CODE_OK:
				MyTools.doToastShort(this, "退款价格修改成功！");
				sendBroadcast(new Intent("guide_change_price"));

				// Only refund success reports result code 14 to the calling activity.
				setResult(14);
				finish();
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Created once and then reused for later showDialog calls. It is not cancelable, so it
		// stays on screen until postUI dismisses it.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在提交...");
			dialog.setCancelable(false);
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume are reported only when the SDK level is above 21; the two
		// checks match so the calls stay paired.
		if (Build.VERSION.SDK_INT > 21) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT > 21) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued result so that postUI is not called after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	/**
	 * Static, holding only a weak reference, so queued messages do not keep the activity alive. If
	 * the activity has been collected, the message is simply ignored.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<ChangePrice_Activity> mActivity;

		MyHandler(ChangePrice_Activity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mActivity.get() != null) {
				mActivity.get().postUI(msg);
			}
		}
	}
}
