/*
 * Runs one post, comment or forward job and reports the outcome through a Handler. doExecute casts
 * the job and its param to the Weibo types and builds picture, audio and video JSON strings, each
 * falling back to "[]" when its list is null or empty. It then switches on the job target to call
 * the matching Biz method, and several publish targets also add the returned Weibo to the local
 * database under the current category. onResult refreshes the cached post for comment and forward
 * jobs and posts what=1 with the job; onFailure posts what=2.
 */
package cn.evvavia.service.job;

import android.os.Handler;
import android.os.Message;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.ImageInFolder;
import cn.evvavia.App;
import cn.evvavia.api.biz.RecruitmentBiz;
import cn.evvavia.api.biz.SupplyDemandBiz;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.SqlHelperFunction;
import cn.evvavia.model.Weibo;
import cn.evvavia.model.WeiboCircleFile;
import cn.evvavia.ui.home.QiNiuUpload;
import cn.evvavia.util.ui.video.Video;

import java.io.File;
import java.util.List;

public  class WeiboBackgroundJobTask<Result> extends BackgroundJobTask<Result> {
	
	/**
	 * Total attachment count, rebuilt by each doExecute call; a null list counts as 0, so 3
	 * pictures, null audio and 1 video give 4.
	 */
	private int sizes=0;
	/**
	 * Passes the Handler and job list to the base class unchanged.
	 */
	public WeiboBackgroundJobTask(Handler mainHandler,List<BackgroundJob<Result>> jobQueue) {
		super(mainHandler,jobQueue);
	}


	/**
	 * Both casts are unchecked: the job must be a WeiboBackgroundJob whose param is a
	 * WeiboJobParam, or a ClassCastException is thrown. BizFailure and ZYException from the Biz
	 * calls propagate to the caller.
	 */
	@Override
	public Result doExecute(BackgroundJob<Result> job)
			throws BizFailure, ZYException {
		
		new QiNiuUpload();
		Result result =null;
		WeiboBackgroundJob<Result> wJob=(WeiboBackgroundJob<Result>)job;
		WeiboJobParam param=(WeiboJobParam)wJob.getParam();
		// The video list is checked first because its size() is called directly below; the picture
		// and audio lists are guarded inline.
		if (param.getAddedAudioMp4List()!=null) {
			sizes=(param.getAddedPicList()!=null?param.getAddedPicList().size():0)+(param.getAddedAudioList()!=null?param.getAddedAudioList().size():0) +
					param.getAddedAudioMp4List().size();
		}else {
			sizes=(param.getAddedPicList()!=null?param.getAddedPicList().size():0)+(param.getAddedAudioList()!=null?param.getAddedAudioList().size():0);
		}
		
		// The precomputed JSON on the param is used only when its list has items, so the caller
		// must set addedPicListjson whenever addedPicList is non-empty.
		String picJson= "[]";
		List<ImageInFolder> addedImages = param.getAddedPicList();
		if(addedImages!=null){
			int size = addedImages.size();
			if(size > 0){
				picJson=param.getAddedPicListjson();
			}
		}
		String audioJson= "[]";
		List<File> addedAudios=param.getAddedAudioList();
		if(addedAudios!=null){
			int size = addedAudios.size();
			if(size > 0){
				audioJson=param.getAddedAudioListjosn();
			}
		}
		String videoJson= "[]";
		List<Video> addedVideos=param.getAddedAudioMp4List();
		if(addedVideos!=null){
			int size = addedVideos.size();
			if(size > 0){
				videoJson=param.getAddedAudioMp4Listjson();
			}
		}

		// cateId is the section id sent only by the plain publish; categoryId from AppLocalCache
		// is the key for the local database writes.
		int cateId=param.getCateId();
		int categoryId = AppLocalCache.getCurrentCategoryId();
		switch (wJob.getJobTarget()) {
		case WeiboBackgroundJob.JOB_TARGET_COMMENT:
			result=(Result) WeiboBiz.comment(param.getCommentParam(),picJson,audioJson);
			break;
		// The (Weibo) cast for the local insert requires publishWeibo to return a Weibo.
		case WeiboBackgroundJob.JOB_TARGET_PUBLISH:
			result=(Result)WeiboBiz.publishWeibo(param.getContent(),picJson,audioJson,videoJson,cateId);
			//更新promped数据库
			SqlHelperFunction.addOneWeibo(categoryId,(Weibo)result,
					App.getAppContext());
			break;
		// The last JSON argument is the literal "[]", not audioJson or videoJson.
		case WeiboBackgroundJob.JOB_TARGET_PUBLISH_SYNC_ORGS:
			result=(Result)WeiboBiz.publishSync(param.getOrgIds(),param.getContent(),picJson,"[]");
			//更新promped数据库
			SqlHelperFunction.addOneWeibo(categoryId, (Weibo)result,
					App.getAppContext());
			break;
		// Both group variants pass groupId and skip the local database insert.
		case WeiboBackgroundJob.JOB_TARGET_PUBLISH_FOR_GROUP:
			result=(Result)WeiboBiz.publishWeibo(param.getContent(),picJson,param.getGroupId());
			break;
		case WeiboBackgroundJob.JOB_TARGET_PUBLISH_SYNC_ORGS_FOR_GROUP:
			result=(Result)WeiboBiz.publishSync(param.getOrgIds(),param.getContent(),picJson,"[]",param.getGroupId());
			break;
		// Recruitment and supply-demand results are also inserted locally, so these calls must
		// return a Weibo as well.
		case WeiboBackgroundJob.JOB_TARGET_RECRUITMENT:
			result=(Result)RecruitmentBiz.publish(param.getPostId(),param.getJobDescription(),param.getWorkplace(),param.getEmail(),picJson);
			SqlHelperFunction.addOneWeibo(categoryId, (Weibo)result,
					App.getAppContext());
			break;
		case WeiboBackgroundJob.JOB_TARGET_SUPPLY_DEMAND:
			result=(Result)SupplyDemandBiz.publish(param.getCategory(), param.getType(), param.getContent(), picJson, "[]");
			SqlHelperFunction.addOneWeibo(categoryId, (Weibo)result,
					App.getAppContext());
			break;
		// No attachment JSON is sent for a forward.
		case WeiboBackgroundJob.JOB_TARGET_TRANSPOND:
			result=(Result)WeiboBiz.forward(param.getTransWeiboParam(),param.isCommentWhenTrans());
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * For comment and forward jobs, param.getOperatedWeibo() is written to the local database
	 * under the current category before the Handler is told. The receiver tells success from
	 * failure by what: 1 here, 2 in onFailure.
	 */
	@Override
	public void onResult(BackgroundJob<Result> job,Handler mHandler) {
		WeiboBackgroundJob<Result> weiboJob=(WeiboBackgroundJob<Result>)job;
		int target = weiboJob.getJobTarget();
		if ( target== WeiboBackgroundJob.JOB_TARGET_COMMENT
				||target== WeiboBackgroundJob.JOB_TARGET_TRANSPOND){
			WeiboJobParam param = (WeiboJobParam) job.getParam();
			int categoryId = AppLocalCache.getCurrentCategoryId();
			SqlHelperFunction.updateOneWeibo(categoryId, param.getOperatedWeibo(),
					App.getAppContext());
		}
		Message msg=Message.obtain();
		msg.obj=job;
		msg.what=1;
		mHandler.sendMessage(msg);
	}
	@Override
	public void onFailure(BackgroundJob<Result> job,Handler mHandler) {
		Message msg=Message.obtain();
		msg.what=2;
		msg.obj=job;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Joins each item's getJson() into array text: "[" plus items with a trailing comma, and the
	 * last comma is cut by subSequence. Two items "{a}" and "{b}" give "[{a},{b}]"; null or empty
	 * gives "[]".
	 */
	private String genPicJosnStrs(List<WeiboCircleFile> addedAttachments){
		if(addedAttachments==null||addedAttachments.size()==0)
			return "[]";
		String picStr="[";
		for(WeiboCircleFile item:addedAttachments){
			picStr+=item.getJson()+",";
		}
		picStr=(String)picStr.subSequence(0, picStr.length()-1)+"]";
		return picStr;
	}
	
}
