/*
 * Shows a guide's comments page by page, fetched over HTTP with OkHttp. onCreateView resets page
 * and the load-more flag, builds an empty list and adapter, and requests page 1; each later page
 * is requested when the adapter's load-more callback advances page. The network callback parses
 * the JSON off the main thread and posts the outcome to handler, which appends to commentInfos,
 * updates the loading views and rebuilds the adapter so it sees the current LOAD_MORE value. page
 * is static and so shared by every instance of this fragment.
 */
package com.mimenix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.RecycleComment_Adapter;
import com.mimenix.info.CommentInfo;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.views.MyrecyclerView;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Guide_comment extends Fragment implements View.OnClickListener {

    private View mView;

    private TextView tvAll, tvHavePics;//筛选按钮

    private MyrecyclerView recyclerComment;
    private RecycleComment_Adapter adapter = null;
    private PtrClassicFrameLayout mPtrFrame;
    private RecyclerAdapterWithHF mAdapter;
    /**
     * Holds every comment fetched so far, in page order; each rebuilt adapter is given this same
     * list.
     */
    private List<CommentInfo> commentInfos = null;//评论列表
    private OkHttpClient client;

    private LinearLayout linLoad;
    private TextView tvLoad;
    private ImageView ivLoad;
    private int guideId = 0;

    private int total = 0;//评论总数
    /**
     * Static, so it is shared by all instances and outlives a single fragment; onCreateView sets
     * it back to 1 before the first request.
     */
    public static int page = 1;//评论页数
    /**
     * Tells the adapter, when it is built, whether another page is expected; handler sets it after
     * each response.
     */
    public boolean LOAD_MORE = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.frag_guidedetail_commend, null);
        }

        // Both are reset here because page is static and the view may be reused, so a new visit
        // starts again from page 1.
        LOAD_MORE = false;
        page = 1;
        client = ((MyApplication) getActivity().getApplication()).getClient();
        initViews();
        Bundle bundle = getArguments();
        guideId = bundle.getInt("guideId");
        Log.w("hurry", "导游ID:" + guideId);
        // The adapter is built before the first fetch, so the list shows empty with LOAD_MORE
        // false until page 1 arrives.
        setRecyclerComment();
        getCommentList();//联网获取评论第一页

        return mView;
    }

    private void initViews() {
        linLoad = (LinearLayout) mView.findViewById(R.id.linLoad_comments);
        tvLoad = (TextView) mView.findViewById(R.id.tvNull_comments);
        ivLoad = (ImageView) mView.findViewById(R.id.ivLoad_comments);

        tvAll = (TextView) mView.findViewById(R.id.tv_all_comment);//全部评论
        tvHavePics = (TextView) mView.findViewById(R.id.tv_havePic_comment);//有图评论
        tvAll.setOnClickListener(this);
        tvHavePics.setOnClickListener(this);

        recyclerComment = (MyrecyclerView) mView.findViewById(R.id.recycler_comment);//评论列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerComment.setLayoutManager(linearLayoutManager);
        recyclerComment.setHasFixedSize(true);

        commentInfos = new ArrayList<CommentInfo>();
    }

    private void setRecyclerComment() {
        // LOAD_MORE is passed by value, so a later change to the field takes effect only when this
        // method builds a new adapter, which handler does after every successful page.
        adapter = new RecycleComment_Adapter(getActivity(), commentInfos, LOAD_MORE, MyTools.getScreenWith(getActivity()));
        recyclerComment.setAdapter(adapter);

        // Each load-more callback advances page before fetching; if that fetch fails, handler
        // steps page back, so the next attempt asks for the same page.
        adapter.setOnLoadmoreListener(new RecycleComment_Adapter.OnLoadMoreComment() {
            @Override
            public void onLoadmore() {

                page++;
                getCommentList();
            }
        });
    }

    private void setPtr() {
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setLoadMoreEnable(true);
        mPtrFrame.setAutoLoadMoreEnable(true);

        if (mPtrFrame != null) {
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 100);
        }

        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                Log.w("hurry", "onRefreshBegin");
                commentInfos.clear();
                page = 1;
                getCommentList();
            }
        });

        mPtrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                LOAD_MORE = true;
                Log.w("hurry", "loadMore");
                page++;
                getCommentList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all_comment:
                change(0);
                break;
            case R.id.tv_havePic_comment:
                change(1);
                break;
        }
    }

    private void change(int type) {
        // The chosen tab gets text_blue_2 and becomes unclickable, while the other gets
        // text_blue2_2 and stays clickable; for example change(1) highlights the pictures tab and
        // disables it. A type other than 0 or 1 leaves both tabs unselected and clickable.
        tvAll.setBackgroundResource(type == 0 ? R.drawable.text_blue_2 : R.drawable.text_blue2_2);
        tvHavePics.setBackgroundResource(type == 1 ? R.drawable.text_blue_2 : R.drawable.text_blue2_2);
        tvAll.setClickable((type == 0 ? false : true));
        tvHavePics.setClickable((type == 1 ? false : true));
    }

    /**
     * 获取评论列表
     */

    private void getCommentList() {
        // The query carries the guide id, the current page and orderType fixed at 0; guide 12 on
        // page 3 gives "?guideId=12&page=3&orderType=0". The request is a GET, the Request.Builder
        // default.
        String url = UrlTools.get_comment_list + "?guideId=" + guideId
                + "&page=" + page + "&orderType=0";
        Log.w("hurry", "url=" + url);
        Request request = new Request.Builder()
                .url(url).build();
        // Callbacks run off the main thread, so all UI work goes through handler; the page is
        // handed to it in message 49 and appended to commentInfos there.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole reply as text and consumes the body, so it can be read
                // only once.
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject objRes = new JSONObject(res);
                    // Only code 200 counts as success; any other code, or JSON that fails to
                    // parse, is reported as NET_FALSE.
                    if (objRes.getInt("code") == 200) {
                        JSONObject objResult = objRes.getJSONObject("result");
                        total = objResult.getInt("total");
                        JSONArray arrayComment = objResult.getJSONArray("comments");
                        // The empty case is chosen only when both this page and the held list are
                        // empty; an empty later page is sent as a success with no items, which
                        // then turns LOAD_MORE off. Example: 10 comments held and page 2 returns
                        // none, so 10 < 20 in handler.
                        if (arrayComment.length() != 0 || commentInfos.size() != 0) {
                            List<CommentInfo> pageInfos = new ArrayList<CommentInfo>();
                            for (int i = 0; i < arrayComment.length(); i++) {
                                JSONObject object = arrayComment.getJSONObject(i);
                                // Each comment object is mapped onto CommentInfo by Gson, matching
                                // JSON keys to field names.
                                CommentInfo info = new Gson().fromJson(object.toString(), CommentInfo.class);
                                pageInfos.add(info);
                            }
                            handler.sendMessage(handler.obtainMessage(MyConstant.NET_OK, pageInfos));
                        } else {
                            handler.sendEmptyMessage(MyConstant.NET_NULL);
                        }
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MyConstant.NET_OK://评论获取完毕
                    commentInfos.addAll((List<CommentInfo>) msg.obj);
                    linLoad.setVisibility(View.GONE);
                    // Assumes pages of ten: holding fewer than page*10 comments means the last
                    // page came back short, so no more are requested. Example: on page 2, 17 held
                    // gives 17 < 20 and LOAD_MORE false, while 20 held gives true.
                    if (commentInfos.size() < page * 10) {
                        LOAD_MORE = false;
                    } else {
                        LOAD_MORE = true;
                    }
                    // A new adapter is built on the same list instead of notifying the old one, so
                    // it picks up the new LOAD_MORE and a fresh load-more listener.
                    setRecyclerComment();
                    break;
                case MyConstant.NET_NULL://暂无评论
                    // With no comments at all, linLoad is not hidden; it shows the empty message
                    // and image instead.
                    LOAD_MORE = false;
                    tvLoad.setVisibility(View.VISIBLE);
                    tvLoad.setText("暂无评价");
                    ivLoad.setImageResource(R.drawable.comments_null);
                    break;
                case MyConstant.NET_FALSE://连接失败
                    // Undoes the increment made before this request, so the same page is asked for
                    // next time; page never drops below 1.
                    if (page > 1){
                        page--;
                    }
                    LOAD_MORE = false;
                    tvLoad.setVisibility(View.VISIBLE);
                    tvLoad.setText("连接失败");
                    ivLoad.setImageResource(R.drawable.net_error);
                    break;
            }
        }
    };
}
