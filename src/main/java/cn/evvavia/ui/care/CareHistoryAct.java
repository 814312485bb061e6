/*
 * Shows the earlier cares for one receiver in one organization, both read from the start intent,
 * as a list that pages itself. onCreate sets the header, closes the screen when "receiver" is
 * empty, then builds a HistoryListView, gives it the receiver and organization ids, and mounts it
 * in the container with an empty CareAdapter. The list view fills itself through BaseListView's
 * two refresh hooks: doRefreshNew asks for the top page with cursor 0, and doRefreshFooter passes
 * the id of the last loaded care as the cursor.
 */
package cn.evvavia.ui.care;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.model.Care;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cares sent before in the class ("orgid") to the receiver of CreateCareAct ("receiver", "title"), newest first, ten
 * a page. With several receivers the history is the first one's.
 */
public class CareHistoryAct extends BaseReceiverAct implements View.OnClickListener {

	private HistoryListView lvHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_history);

		findViewById(R.id.btn_back).setOnClickListener(this);
		TextView tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		String title = getIntent().getStringExtra("title");
		// A null or empty "title" falls back to the fixed care-history caption.
		if (title != null && title.length() > 0) {
			tvHeaderCenter.setText(title);
		} else {
			tvHeaderCenter.setText(R.string.care_history);
		}

		String receiver = getIntent().getStringExtra("receiver");
		// Without a receiver there is nothing to query, so the screen closes before any list is
		// built, and the return skips the rest of onCreate.
		if (receiver == null || receiver.length() == 0) {
			finishWithAnim();
			return;
		}
		lvHistory = new HistoryListView(this, null);
		// Only the first id of a comma-separated list is kept: "12, 34" splits to "12" and " 34",
		// and "12" is parsed. Text that is not a number makes parseInt throw.
		lvHistory.receiver = Integer.parseInt(receiver.split(",")[0].trim());
		lvHistory.orgId = Integer.parseInt(getIntent().getStringExtra("orgid"));
		FrameLayout flContainer = (FrameLayout) findViewById(R.id.fl_list_container);
		flContainer.addView(lvHistory, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The adapter starts with no rows; rows come from the refresh hooks below.
		lvHistory.setAdapter(new CareAdapter(new ArrayList<BaseModel>(), this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finishWithAnim();
		}
	}

	/**
	 * Pages through CareApi/GetCareInfoHisList; the next page starts below the last care shown.
	 */
	static class HistoryListView extends BaseListView {

		/**
		 * Set directly by the enclosing activity after construction, so both must be in place
		 * before the first refresh runs.
		 */
		private int receiver;
		private int orgId;

		public HistoryListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
			return CareBiz.GetCareInfoHisList(orgId, receiver, 0);
		}

		@Override
		protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
			// With nothing loaded there is no last care to page from, so the footer returns an
			// empty page and the server is not called.
			if (listData.size() == 0) {
				return new ArrayList<BaseModel>();
			}
			// Every item in listData is cast to Care, so the adapter must hold only Care models.
			return CareBiz.GetCareInfoHisList(orgId, receiver, ((Care) listData.get(listData.size() - 1)).getCareId());
		}
	}
}
