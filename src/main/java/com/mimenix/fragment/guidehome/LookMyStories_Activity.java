/*
 * Lists every story of one guide: onCreate requests the stories for the guideId extra, the OkHttp
 * callback parses each array entry with Gson and posts the list to a weakly-referencing handler,
 * and postUI swaps the list in and sets a fresh StoryAdapter. Any network, status or JSON failure
 * ends in a toast instead of a list. Each row hides its text or its picture card when that part is
 * empty.
 */
package com.mimenix.fragment.guidehome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.info.MyStory_Info;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TA的故事：导游的全部故事（文字与图片）
 */
public class LookMyStories_Activity extends Activity implements View.OnClickListener {

    private ListView listStories;
    /**
     * Replaced as a whole by postUI and read directly by the adapter, so it changes only on the
     * handler thread.
     */
    private List<MyStory_Info> mStoryInfos = new ArrayList<>();
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_look_mystories);
        findViewById(R.id.ivBack_mystories).setOnClickListener(this);
        listStories = (ListView) findViewById(R.id.list_mystories);
        // A missing extra sends guideId 0.
        getStories(getIntent().getIntExtra("guideId", 0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_mystories:
                finish();
                break;
        }
    }

    /**
     * 获取导游的全部故事
     */
    private void getStories(int guideId) {
        // Only guideId goes into the query string, with no token.
        String url = UrlTools.get_guide_stories + "?guideId=" + guideId;
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "获取故事 onFailure：" + e.getMessage());
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    JSONObject object = new JSONObject(res);
                    // Only code 200 counts; any other code, or a result that is not an array, ends
                    // as NET_FALSE.
                    if (object.getInt("code") == 200) {
                        JSONArray array = object.getJSONArray("result");
                        List<MyStory_Info> infos = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            infos.add(new Gson().fromJson(array.getJSONObject(i).toString(), MyStory_Info.class));
                        }
                        // The parsed list travels in msg.obj so the field is assigned only when
                        // postUI handles it.
                        Message msg = handler.obtainMessage(MyConstant.NET_OK, infos);
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void postUI(Message msg) {
        switch (msg.what) {
            case MyConstant.NET_OK:
                // Unchecked cast; only NET_OK messages carry the List<MyStory_Info> built in the
                // callback.
                mStoryInfos = (List<MyStory_Info>) msg.obj;
                // A new adapter rebinds the ListView to the replaced list.
                listStories.setAdapter(new StoryAdapter());
                break;
            case MyConstant.NET_FALSE:
                MyTools.doToastShort(this, "获取故事失败，请稍后重试");
                break;
        }
    }

    /**
     * Keeps the activity weakly so a late network reply does not hold it; messages for a collected
     * activity are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LookMyStories_Activity> mActivity;

        MyHandler(LookMyStories_Activity activity) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discards queued results so none reaches postUI after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 故事：内容与图片（无内容或无图片时隐藏）
     */
    class StoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mStoryInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return mStoryInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled, so the layout is inflated only when no old view is offered.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_guidehome_mystory, viewGroup, false);
            }
            MyStory_Info info = mStoryInfos.get(i);
            TextView tvDesc = (TextView) view.findViewById(R.id.tvItem_mystory_desc);
            // Visibility is set on every bind because a recycled row may still carry the previous
            // story's state.
            tvDesc.setVisibility(TextUtils.isEmpty(info.getStoryContent()) ? View.GONE : View.VISIBLE);
            tvDesc.setText(info.getStoryContent());
            View cdPic = view.findViewById(R.id.cdItem_mystory_pic);
            ImageView ivPic = (ImageView) view.findViewById(R.id.ivItem_mystory_pic);
            // A null or empty image hides the whole card; otherwise Picasso loads the URL with the
            // MyTools.qiniu3_w_500() suffix, showing the 16:9 placeholder while loading and on
            // error.
            if (TextUtils.isEmpty(info.getStoryImage())) {
                cdPic.setVisibility(View.GONE);
            } else {
                cdPic.setVisibility(View.VISIBLE);
                Picasso.with(LookMyStories_Activity.this).load(info.getStoryImage() + MyTools.qiniu3_w_500())
                        .placeholder(R.drawable.placeholder_16_9).error(R.drawable.placeholder_16_9).into(ivPic);
            }
            return view;
        }
    }
}
