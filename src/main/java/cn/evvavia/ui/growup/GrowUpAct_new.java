package cn.evvavia.ui.growup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.Care;
import cn.evvavia.model.CareInitInfo;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.util.ui.image.ImageHolder;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * One student's growth timeline (CareApi/GetInitCareInfoList): teachers' cares on the left,
 * parents' on the right. Extras: int "orgid", int "studentid", String "studentface" and
 * "studentName".
 */
public class GrowUpAct_new extends BaseReceiverAct implements View.OnClickListener {

	private int orgId;
	private int studentId;
	private List<BaseModel> teacherCares = new ArrayList<BaseModel>();
	private List<BaseModel> parentCares = new ArrayList<BaseModel>();
	private GrowUpAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growup_time_line_new);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_back).setOnClickListener(this);

		orgId = getIntent().getIntExtra("orgid", 0);
		studentId = getIntent().getIntExtra("studentid", 0);
		((TextView) findViewById(R.id.tv_header_center)).setText(getIntent().getStringExtra("studentName"));
		ImageHolder.setAvatar((ImageView) findViewById(R.id.iv_avatar), getIntent().getStringExtra("studentface"));

		adapter = new GrowUpAdapter(teacherCares, parentCares, this) {
			@Override
			protected void deleteCare(int position) {
				// The teacher's care leaves the row; a row left with no care at all goes.
				if (((Care) parentCares.get(position)).getIsEmpty() == 1) {
					teacherCares.remove(position);
					parentCares.remove(position);
				} else {
					Care empty = new Care();
					empty.setIsEmpty(1);
					teacherCares.set(position, empty);
				}
				notifyDataSetChanged();
			}
		};
		((ListView) findViewById(R.id.lv_growup)).setAdapter(adapter);
		load();
	}

	private void load() {
		new BizDataAsyncTask<CareInitInfo>(waitingView) {
			@Override
			protected CareInitInfo doExecute() throws ZYException, BizFailure {
				try {
					return CareBiz.getInitCareInfoList(String.valueOf(orgId), studentId);
				} catch (JSONException e) {
					throw new ZYException(e);
				}
			}

			@Override
			protected void onExecuteSucceeded(CareInitInfo result) {
				teacherCares.clear();
				teacherCares.addAll(result.getTeacherCares());
				parentCares.clear();
				parentCares.addAll(result.getParentCares());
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
