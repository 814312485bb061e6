/*
 * Offers a list of remark phrases fetched from the server and returns the tapped phrase to the
 * caller. onCreate first picks the header: a fixed caption, replaced by the name of the
 * CommentCategoryList entry whose id matches the int extra "comment_category". It then binds an
 * ArrayAdapter to the remarks list and installs the tap handler. Last, it starts one background
 * fetch that fills that same list. Because the adapter and the tap handler share the same list
 * object, a tapped position always maps to the phrase shown in that row.
 */
package cn.evvavia.ui.care;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.R;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the teacher's comment phrases (CareApi/GetCareRemark). The tapped phrase goes back to
 * CreateCareAct as "commentcategory" with result code 48. An optional "comment_category" id names
 * the category in the header.
 */
public class ChooseCommentCategoryAct extends BaseReceiverAct implements View.OnClickListener {

	/**
	 * Passed to setResult in place of RESULT_OK, so the caller has to test for 48 to get the
	 * phrase.
	 */
	public static final int RESULT_COMMENT_CHOSEN = 48;

	/**
	 * This is the adapter's backing list, so it must be changed in place. A new list here would
	 * leave the adapter showing the old one.
	 */
	private List<String> remarks = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_commentcategory);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_back).setOnClickListener(this);

		TextView tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		tvHeaderCenter.setText(R.string.insert_commentcategory);
		// A missing extra gives 0, and the category ids start at "1", so the fixed caption stays.
		// With 3, the entry whose id is "3" supplies the header name.
		int categoryId = getIntent().getIntExtra("comment_category", 0);
		for (Map<String, String> category : CommentCategoryList.GetCommentCategoryList()) {
			if (String.valueOf(categoryId).equals(category.get("id"))) {
				tvHeaderCenter.setText(category.get("name"));
			}
		}

		ListView lvComment = (ListView) findViewById(R.id.lv_comment_category);
		adapter = new ArrayAdapter<String>(this, R.layout.comment_category_list_item, R.id.tv_comment_content,
				remarks);
		lvComment.setAdapter(adapter);
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position indexes remarks directly, because the adapter shows that list in
				// order.
				data.putExtra("commentcategory", remarks.get(position));
				setResult(RESULT_COMMENT_CHOSEN, data);
				finishWithAnim();
			}
		});

		new BizDataAsyncTask<List<String>>(waitingView) {
			@Override
			protected List<String> doExecute() throws ZYException, BizFailure {
				return CareBiz.GetCareRemark();
			}

			@Override
			protected void onExecuteSucceeded(List<String> result) {
				// Clear and addAll keep the same list object the adapter holds, and
				// notifyDataSetChanged then redraws the rows.
				remarks.clear();
				remarks.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finishWithAnim();
		}
	}
}
