/*
 * Screen for viewing and changing the guide's greeting text. onCreate shows the greeting cached in
 * "shared_iqdod" at once, then opens a progress dialog and fetches the server's copy.
 * submitGreetings posts the edited text. Both OkHttp callbacks run off the main thread, so they
 * only post Message codes to MyHandler. MyHandler calls postUI on the main thread, which dismisses
 * the dialog and then updates the field and cache, shows a toast, or finishes. Both requests share
 * the dialog field, and postUI expects it to be set whenever a result arrives.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.dialog.MyProgressDailog;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_Greetings_Activity extends Activity implements View.OnClickListener {

    private EditText etContent;
    private MyProgressDailog dialog = null;
    private SharedPreferences shared = null;
    /**
     * Created while the Activity is constructed on the main thread, so the handler is bound to the
     * main looper and postUI runs there.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_setting_greetings);
        // initViews must run first, because it assigns etContent, which the following lines use.
        initViews();

        // shared is set before the fetch starts, because a successful reply writes the greeting
        // back into it in postUI.
        shared = getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);
        etContent.setText(shared.getString("guide_greeting", ""));

        // The dialog is shown before the request, so postUI has one to dismiss when the reply
        // comes.
        dialog = new MyProgressDailog();
        dialog.show(getFragmentManager(), "greetings");
        getGreeting();

    }

    private void initViews() {
        etContent = (EditText) findViewById(R.id.et_greetings_content);
        findViewById(R.id.ivBack_greetings).setOnClickListener(this);
        findViewById(R.id.btn_greetings_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_greetings:
                finish();
                break;
            case R.id.btn_greetings_sure:
                submitGreetings();
                break;
        }
    }

    /**
     * GETs the saved greeting, with the guide id and token part from guideIdAndToken2 appended to
     * the base URL. A code of 200 sends result.content as NET_OK2. Any other code, a network
     * failure or an unparsable body sends NET_FALSE2. The 2 suffix is what separates load outcomes
     * from submit outcomes.
     */
    private void getGreeting() {
        Request request = new Request.Builder()
                .url(UrlTools.guide_get_greeting + MyTools.guideIdAndToken2(this))
                .build();

        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    Log.w("hurry", "提交问候语 onResponse：" + result);
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONObject results = object.getJSONObject("result");
                        String content = results.getString("content");
                        Message msg = new Message();
                        msg.what = MyConstant.NET_OK2;
                        msg.obj = content;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(MyConstant.NET_FALSE2);
                    }
                } catch (JSONException | IOException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE2);
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Empty input is rejected with a toast and no request is made. Otherwise a new progress dialog
     * replaces the field, and the text is POSTed as JSON together with the guide id and token.
     */
    private void submitGreetings() {
        String _content = etContent.getText().toString();
        if (_content.length() == 0) {
            MyTools.doToastShort(this, "请输入问候语！");
        } else {
            dialog = new MyProgressDailog();
            dialog.show(getFragmentManager(), "greetings");

            JSONObject param = new JSONObject();
            // If a put fails, the exception is only printed and the body is sent with whatever
            // fields were added.
            try {
                param.put("content", _content);
                param.put("guideId", MyTools.getGuideId(this));
                param.put("token", MyTools.getToken(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.w("hurry", "参数：" + param.toString());

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString());
            Request request = new Request.Builder()
                    .url(UrlTools.guide_save_greeting)
                    .post(body).build();
            ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String result = response.body().string();
                        Log.w("hurry", "提交问候语 onResponse：" + result);
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        // A non-200 reply forwards the server's "message" so postUI can show it. A
                        // network or parse failure sends NET_FALSE with no text, and postUI falls
                        // back to a generic failure toast.
                        if (code == 200) {
                            handler.sendEmptyMessage(MyConstant.NET_OK);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.obj = object.getString("message");
                            msg.what = MyConstant.NET_FALSE;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException | IOException e) {
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    /**
     * Runs on the main thread for every code the callbacks send. The success codes dismiss the
     * dialog and clear it: saving also shows a toast and closes the screen, while loading fills
     * the field and refreshes the cached "guide_greeting".
     */
    private void postUI(Message msg) {
        switch (msg.what) {
            case MyConstant.NET_OK:
                dialog.dismissAllowingStateLoss();
                dialog = null;
                MyTools.doToastShort(this, "接待语设置成功！");
                finish();
                break;

            case MyConstant.NET_OK2:
                dialog.dismissAllowingStateLoss();
                dialog = null;
                // A null obj leaves both the field and the cached value as they were.
                if (msg.obj != null) {
                    etContent.setText(msg.obj.toString());
                    shared.edit().putString("guide_greeting", msg.obj.toString()).apply();
                }
                break;

            case MyConstant.NET_FALSE:
            case MyConstant.NET_FALSE2:
                // On failure the dialog is dismissed, but the field keeps its reference; a later
                // submit replaces it anyway. NET_FALSE2 always shows the fixed load-failure text,
                // while NET_FALSE prefers the server's message when there is one.
                dialog.dismissAllowingStateLoss();
                if (msg.what == MyConstant.NET_FALSE2) {
                    MyTools.doToastShort(this, "获取设置失败，请稍后重试！");
                } else {
                    MyTools.doToastShort(this, msg.obj == null ? "接待语设置失败，请稍后重试！" : msg.obj.toString());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, so no result reaches postUI after the screen
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        setContentView(R.layout.view_null);
    }

    /**
     * Static and holding the Activity only weakly, so queued messages do not keep a finished
     * screen in memory. If the Activity has already been collected, the message does nothing.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Setting_Greetings_Activity> mActivity;
        MyHandler(Setting_Greetings_Activity activity) {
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
