package cn.evvavia.ui.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.allrun.model.ImageInFolder;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.service.BackgroundJobService;
import cn.evvavia.service.job.WeiboBackgroundJob;
import cn.evvavia.service.job.WeiboJobParam;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;

import java.io.File;
import java.util.ArrayList;

/**
 * A screen that publishes through the job service as CreateWeiboAct does (CreateRecruitmentAct,
 * CreateSupplyDemandAct): it binds the service, hands it the job and waits; the job's success
 * closes it, its failure lets the user try again.
 */
public abstract class BackgroundPublishAct extends BaseReceiverAct {

	private BackgroundJobService bgJobService;

	private final ServiceConnection bgJobServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bgJobService = ((BackgroundJobService.BackgroundJobBinder) service).getBackgroundJobService();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindService(new Intent(this, BackgroundJobService.class), bgJobServiceConn, BIND_AUTO_CREATE);
	}

	/**
	 * Queues the job target (WeiboBackgroundJob.JOB_TARGET_RECRUITMENT or _SUPPLY_DEMAND) with its
	 * param, which carries no attachments.
	 */
	protected void submit(int jobTarget, WeiboJobParam param) {
		param.setAddedPicList(new ArrayList<ImageInFolder>());
		param.setAddedAudioList(new ArrayList<File>());
		WeiboBackgroundJob<BaseModel> job = new WeiboBackgroundJob<BaseModel>();
		job.setJobTarget(jobTarget);
		job.setParam(param);
		job.setJobTimeMillis(System.currentTimeMillis());
		job.setCacheId(StringUtil.genMinusUniqueId());
		waitingView.show();
		bgJobService.submitWeiboJob(job);
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		if (BaseReceiverAction.ACTION_CREATE_COMMON_WEIBO_OK.equals(intent.getAction())) {
			waitingView.hide();
			App.Logger.t(this, R.string.publish_weibo_success);
			finishWithAnim();
		} else if (BaseReceiverAction.ACTION_CREATE_COMMON_WEIBO_NG.equals(intent.getAction())) {
			waitingView.hide();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(bgJobServiceConn);
	}
}
