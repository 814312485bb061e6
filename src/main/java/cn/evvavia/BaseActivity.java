/*
 * Base activity that tracks the background tasks a screen registers, in three lists split by
 * result type, and cancels any still running when back is pressed. Subclasses register each task
 * through the matching register method. finishWithAnim runs the onPreFinish hook, then finishes,
 * then applies the transition animation.
 */
package cn.evvavia;

import android.app.Activity;
import android.os.Bundle;

import cn.allrun.model.BaseModel;
import cn.evvavia.api.biz.task.BizDataAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {
	List<BizDataAsyncTask<List<BaseModel>>> bizTasksForModelList = null;
	List<BizDataAsyncTask<? extends BaseModel>> bizTasksForSingleModel = null;
	List<BizDataAsyncTask<Object>> bizTasks = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Cancellation runs after super.onBackPressed, and tasks already cancelled are skipped. A list
	 * that was never created stays null and is passed over.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		if(bizTasksForModelList != null){
			for(BizDataAsyncTask<List<BaseModel>> item : bizTasksForModelList){
				if(!item.isCancelled())
					item.cancel(true);
		    }
		}
		if(bizTasks != null){
			for(BizDataAsyncTask<Object> item : bizTasks){
				if(!item.isCancelled())
					item.cancel(true);
		    }
		}
		if(bizTasksForSingleModel != null){
			for(BizDataAsyncTask<? extends BaseModel> item : bizTasksForSingleModel){
				if(!item.isCancelled())
					item.cancel(true);
		    }
			return;
		}
	}
	
	/**
	 * Each list is created on its first registration, which is why onBackPressed treats null as no
	 * tasks. Adding the same task twice keeps both entries.
	 */
	protected void registerTaskForSingleModel(BizDataAsyncTask<? extends BaseModel> task){
		if(bizTasksForSingleModel == null)
			bizTasksForSingleModel = new ArrayList<BizDataAsyncTask<? extends BaseModel>>();
		bizTasksForSingleModel.add(task);
	}
	
	protected void registerTaskForModelList(BizDataAsyncTask<List<BaseModel>> task){
		if(bizTasksForModelList == null)
			bizTasksForModelList = new ArrayList<BizDataAsyncTask<List<BaseModel>>>();
		bizTasksForModelList.add(task);
	}
	
	protected void registerTaskForObject(BizDataAsyncTask<Object> task){
		if(bizTasks == null)
			bizTasks = new ArrayList<BizDataAsyncTask<Object>>();
		bizTasks.add(task);
	}
	
	protected void onPreFinish(){
		
	}
	
	protected void finishWithAnim(){
		finishWithAnim(R.anim.none, R.anim.left_to_right);
	}
	
	protected void finishWithAnim(int enterAnim, int exitAnim){
		onPreFinish();
		finish();
		overridePendingTransition(enterAnim, exitAnim);
	}
}
