/*
 * Shows the weibos of one topic. onCreate sets the layout, then init reads the topic text and
 * organisation id from the launching intent, puts the topic in the header and hands both values to
 * the TopicWeiboListView, which loads its own pages. The list view then gets an adapter over a
 * list that starts empty.
 */
package cn.evvavia.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题微博列表界面
 */
public class TopicWeiboAct extends BaseReceiverAct {
	public static final String KEY_TOPIC = "topic"; //话题内容
	public static final String KEY_ORG_ID = "org_id"; // 机构ID

	// listview资源
	private List<BaseModel> weiboList;
	private ZYAdapter adapter;
	private TopicWeiboListView lvWeibos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_weibo_act);
		init();
	}

	private void init() {
		String topic = getIntent().getStringExtra(KEY_TOPIC);
		// A missing organisation id becomes -1 and is passed on unchanged to the list view's
		// requests.
		int orgId = getIntent().getIntExtra(KEY_ORG_ID, -1);
		
		TextView tvHeaderCenterText = (TextView) findViewById(R.id.tv_header_center_text);
		
		// 返回上一页
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// 话题内容
		tvHeaderCenterText.setText(topic);
		
		// Tapping the header title also closes the screen, but through finishWithAnim rather than
		// the plain finish of the back button.
		findViewById(R.id.tv_header_center_text).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		
		lvWeibos = (TopicWeiboListView) findViewById(R.id.lv_topic_weibo);
		lvWeibos.setTopic(topic);
		lvWeibos.setOrgID(orgId);
		
		// Topic and organisation id are already on the view before this adapter is attached.
		weiboList = new ArrayList<BaseModel>();
		adapter = new HomeAdapter(weiboList, this);
		lvWeibos.setAdapter(adapter);
	}
}
