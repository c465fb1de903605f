/*
 * Posts a JSON body asynchronously with the OkHttp client held by MyApplication and reports the
 * outcome to an OkHttpPostListener. The wrapped object must be an Activity that is still reachable
 * when postJson is called, because the client is fetched through its application. Callbacks run on
 * an OkHttp background thread, not the UI thread, so a listener that touches views must switch
 * threads itself.
 */
package com.mimenix.tools;

import android.app.Activity;

import com.mimenix.MyApplication;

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

public class OKHttpHelper<T> {
    private WeakReference<T> mActivity;

    public OKHttpHelper(T t) {
        mActivity = new WeakReference<T>(t);
    }

    public void postJson(String url, String jsonParm, final OkHttpPostListener listener) {
        // A null listener makes the call a no-op; no request is sent.
        if (listener != null) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParm);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            ((MyApplication)(((Activity)mActivity.get()).getApplication())).getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onPostFalse(call.request().url().toString(), e);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    String result = response.body().string();
                    try {
                        JSONObject jo = new JSONObject(result);
                        // Success means a JSON body whose "code" equals 200, not merely an HTTP
                        // 2xx status. Any other code reports failure with a null exception, and a
                        // body that does not parse reports the JSONException.
                        if (jo.getInt("code") == 200) {
                            listener.onPostOk(call.request().url().toString(), jo);
                        } else {
                            listener.onPostFalse(call.request().url().toString(), null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onPostFalse(call.request().url().toString(), e);
                    }
                }
            });
        }

    }


    public interface OkHttpPostListener {
        public void onPostOk(String url, JSONObject response);

        public void onPostFalse(String url, Exception e);
    }

}
