/*
 * Hosts the paged guide comments fragment in a frame, passing the guideId extra as its argument,
 * and closes itself when the back icon is tapped. A missing extra sends guideId 0 to the fragment.
 */
package com.mimenix.fragment.guidehome;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mimenix.R;
import com.mimenix.fragment.Frag_Guide_comment;
import com.mimenix.tools.MyTools;

/**
 * 全部评价：导游的全部评论，分页加载（即导游详情的评价页 Frag_Guide_comment）
 */
public class LookAllComments extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_look_allcomments);
        findViewById(R.id.ivBack_allComments).setOnClickListener(this);

        // Added only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a duplicate over it.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("guideId", getIntent().getIntExtra("guideId", 0));
            Frag_Guide_comment comment = new Frag_Guide_comment();
            comment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.fram_allComments, comment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_allComments:
                finish();
                break;
        }
    }
}
