/*
 * Shows one notice passed in the intent under "noticeData". Its edit button opens
 * NewNoticeActivity with the same notice.
 */
package com.dorraren.tobmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.NoticeBean;

public class NoticeDetailsActivity extends BaseActivity {
    private TextView title;
    private TextView content;
    private TextView datastate;
    private NoticeBean.NoticeData noticeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_noticedetails_activity);
        initView();
    }

    private void initView() {
        initBackView();
        initTitle("公告详情");
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText("编辑");
        tv_save.setOnClickListener(this);
        // The notice is read before any view is filled. When its isPublish is "1", the edit button
        // is hidden again.
        noticeData= (NoticeBean.NoticeData) getIntent().getSerializableExtra("noticeData");
        if(noticeData.isPublish.equals("1")){
            tv_save.setVisibility(View.GONE);
        }
        title = (TextView) findViewById(R.id.details_title);
        content = (TextView) findViewById(R.id.details_content);
        datastate = (TextView) findViewById(R.id.details_datastate);

        // A null title, content or creation time shows as empty text.
        title.setText(noticeData.title==null?"":noticeData.title);
        content.setText(noticeData.content==null?"":noticeData.content);
        datastate.setText(noticeData.createDateTime==null?"":noticeData.createDateTime);
    }

    /**
     * Only the edit button is handled here. It passes the same notice object on to
     * NewNoticeActivity, which edits it.
     */
    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id==R.id.tv_save){
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeData", noticeData);
            showActivity(NewNoticeActivity.class,bundle);
        }
    }
}
