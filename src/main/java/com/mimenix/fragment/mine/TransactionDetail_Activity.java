/*
 * Paged list of the user's transactions, with pull-to-refresh and automatic load-more. setPtr
 * wires the PtrClassicFrameLayout: a refresh clears the list and resets page to 1, and a load-more
 * increments page. Both then call getTransactions, which requests 10 rows for the current page on
 * an OkHttp thread. Parsed rows travel in a Message to MyHandler and are appended in postUI on the
 * main thread. postUI also ends the refresh or load-more animation and switches between the list,
 * the empty view and the error view. page is the shared state that ties each reply to its request.
 */
package com.mimenix.fragment.mine;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.adapter.RecyclerTransaction_Adapter;
import com.mimenix.info.Transaction_Info;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.mimenix.tools.MyConstant;
import com.umeng.analytics.MobclickAgent;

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

public class TransactionDetail_Activity extends Activity {
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Only ever set to true, by the first load-more. From then on, every result also ends a
     * load-more in postUI.
     */
    public boolean LOAD_MORE = false;

    private RecyclerView mRecyclerView;
    /**
     * The adapter reads this list directly. It is changed only on the main thread, in
     * onRefreshBegin and postUI.
     */
    private List<Transaction_Info> infos;// 数据源
    private RecyclerAdapterWithHF mAdapter;

    /**
     * The 1-based page of the most recent request. postUI compares each result's page against it
     * and uses it to judge whether more rows exist.
     */
    private int page = 1;
    private TextView tvNull;
    private ImageView ivNull;
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transaction_detail);
        initView();
        setListView();
    }

    private void initView() {
        tvNull = (TextView) findViewById(R.id.tvNull_transaction_bottom);
        ivNull = (ImageView) findViewById(R.id.ivNull_transaction_bottom);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack_transactionDetail);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_transaction);
        MyTools.setRecyclerLin(this, mRecyclerView);

    }

    private void setListView() {
        infos = new ArrayList<>();
        // The inner adapter shares the infos list, so the screen updates when infos changes and
        // notifyDataSetChanged is then called on the wrapper.
        RecyclerTransaction_Adapter adapter = new RecyclerTransaction_Adapter(infos);
        mAdapter = new RecyclerAdapterWithHF(adapter);
        mRecyclerView.setAdapter(mAdapter);

        setPtr();// 下拉刷新

    }

    private void setPtr() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_transaction);
        // header
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // 加上为支持上拉刷新，
        mPtrFrame.setLoadMoreEnable(true);
        mPtrFrame.setAutoLoadMoreEnable(true);
        // 自动放生刷新
        if (mPtrFrame != null) {
            // The first load comes from an automatic refresh 100 ms after setup, which goes
            // through onRefreshBegin just like a manual pull.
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
                // The list is cleared before the request, so the network thread sees it empty and
                // can report an empty first page as NET_NULL.
                infos.clear();
                mAdapter.notifyDataSetChanged();
                page = 1;
                getTransactions();
            }
        });

        // 加载更多
        mPtrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void loadMore() {
                // page is advanced before the request, so getTransactions asks for the next page.
                // postUI later compares against this same value.
                LOAD_MORE = true;
                page++;
                getTransactions();
            }
        });

    }

    private void getTransactions() {
        // This 10 must match the factor in postUI's end-of-data test.
        int pageSize = 10;
        // The page is copied now because page may change before the reply arrives. The copy comes
        // back as arg1.
        final int _page = page;
        // For page 2 the query starts "?page=2&pageSize=10", followed by the user id and token
        // part from userIdAndToken.
        String url = UrlTools.transaction_list + "?" +
                "page=" + page + "&pageSize=" + pageSize + MyTools.userIdAndToken(this);
        Log.w("hurry", "交易流水url:" + url);

        Request request = new Request.Builder()
                .url(url)
                .build();

        ((MyApplication) getApplication()).getClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.w("hurry", "onFailure：" + e.getMessage());
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        Log.w("hurry", "onResponse：" + res);
                        try {
                            JSONObject object = new JSONObject(res);
                            int code = object.getInt("code");
                            if (code == 200) {
                                JSONArray results = object.getJSONArray("result");
                                // NET_NULL is sent only when this reply is empty and nothing is
                                // shown yet. An empty later page goes on as NET_OK with an empty
                                // list, and postUI then turns load-more off.
                                if (results.length() == 0 && infos.size() == 0) {
                                    handler.sendEmptyMessage(MyConstant.NET_NULL);
                                } else {
                                    List<Transaction_Info> list = new ArrayList<>();
                                    for (int i = 0; i < results.length(); i++) {
                                        JSONObject jsonObject = results.getJSONObject(i);
                                        Transaction_Info info = new Gson().fromJson(jsonObject.toString(), Transaction_Info.class);
                                        // Items are collected here on the network thread and appended
                                        // to the shown list on the main thread in postUI.
                                        list.add(info);
                                    }
                                    handler.obtainMessage(MyConstant.NET_OK, _page, 0, list).sendToTarget();
                                }
                            } else {
                                // The server message is attached, but postUI's NET_FALSE branch
                                // shows the fixed network-error text and does not read it.
                                Message msg = new Message();
                                msg.what = MyConstant.NET_FALSE;
                                msg.obj = object.getString("message");
                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(MyConstant.NET_FALSE);
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void postUI(Message msg) {
        // Every result, success or failure, first ends the pull-down refresh indicator.
        mPtrFrame.refreshComplete();// 加载完成，
        if (LOAD_MORE) {
            // 完结加载更多
            mPtrFrame.loadMoreComplete(true);
        }
        switch (msg.what) {
            case MyConstant.NET_OK:
                // A page asked for before a later refresh is dropped.
                if (msg.arg1 == page) {
                    // For example, page 3 is requested and a pull-down refresh then sets page back
                    // to 1. When page 3's reply arrives, arg1 is 3, not 1, so its rows are not
                    // added.
                    infos.addAll((List<Transaction_Info>) msg.obj);
                }
                // The empty and error views are hidden on every NET_OK, including one whose rows
                // were dropped.
                ivNull.setVisibility(View.GONE);
                tvNull.setVisibility(View.GONE);
                // Fewer rows than page times 10 means the last page came back short. For example,
                // page 2 with 17 rows gives 17 < 20, so load-more is turned off; page 1 with 10
                // rows gives 10 < 10, which is false, so it stays on.
                if (infos.size() < page * 10) {
                    mPtrFrame.setLoadMoreEnable(false);// 没有更多的数据啦~
                } else {
                    mPtrFrame.setLoadMoreEnable(true);// 继续开启loadmore功能
                }
                mAdapter.notifyDataSetChanged();
                break;
            case MyConstant.NET_NULL:
                // No rows at all: load-more is disabled and the empty image and text are shown.
                mPtrFrame.setLoadMoreEnable(false);
                ivNull.setImageResource(R.drawable.comments_null);
                tvNull.setText("暂无交易记录");
                ivNull.setVisibility(View.VISIBLE);
                tvNull.setVisibility(View.VISIBLE);
                break;
            case MyConstant.NET_FALSE:
                // Errors disable load-more and switch the empty view to the network-error image
                // and text. A later successful result hides that view again.
                mPtrFrame.setLoadMoreEnable(false);
                ivNull.setVisibility(View.VISIBLE);
                tvNull.setVisibility(View.VISIBLE);
                ivNull.setImageResource(R.drawable.net_error);
                tvNull.setText(R.string.net_error);
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session calls run only on API level 22 and above.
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
        // Pending results are discarded, so postUI never touches the views of a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the Activity weakly, so queued results do not keep it alive. If it has already been
     * collected, the message is ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<TransactionDetail_Activity> mActivity;
        MyHandler(TransactionDetail_Activity activity) {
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
