package cn.evvavia.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.R;
import cn.evvavia.api.biz.QINiuBizDate;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.util.ui.PromptOkCancel;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

/**
 * All fields are static, so every instance shares the same token, context and counter.
 */
public class QiNiuUpload {
	private static Context mcontext;

	private static String token;

	// 计数
	private static int count = 0;

	private static boolean failed = false;

	/**
	 * size is the number of files in the batch. Every finished upload is counted; when size uploads
	 * have finished the counter is reset, and the broadcast is sent only if none of them failed.
	 */
	public void upload(final String resourceKey, String filePath, final int size) {
		UploadManager uploadManager = new UploadManager();
		// The token comes from setToken. An upload started before that task succeeds uses the
		// previous token, or null.
		uploadManager.put(filePath, resourceKey, token,
				new UpCompletionHandler() {

					@SuppressLint("ShowToast")
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						++count;
						if (!info.isOK()) {
							failed = true;
						}
						if (count == size) {
							// 全部文件上传成功后发送广播
							if (!failed) {
								Intent intent = new Intent(
										"evvavia.action.upload.qiniu");

								mcontext.sendBroadcast(intent);
							}
							count = 0;
							failed = false;
						}
					}
				}, null);
	}

	/**
	 * Uploads a picture that CreateWeiboAct.transImage compresses. That runs on AsyncTask's serial
	 * queue, so the upload is queued there behind the compression that writes the file it reads.
	 */
	public void uploadCompressed(final String resourceKey, final String filePath, final int size) {
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				upload(resourceKey, filePath, size);
			}
		});
	}

	public void setToken() {
		new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				token = QINiuBizDate.getUploadTokens();
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void _result) {
				// Both buttons only close the prompt. The token stays empty until setToken is
				// called again.
				if (token == null || "".equals(token)) {
					new PromptOkCancel(mcontext) {

						@Override
						protected void onOk() {
						}

						@Override
						protected void onCancel() {

						}
					}.show("错误", "获取上传token失败，您将无法上传文件，请返回重试！", R.string.ok,
							R.string.cancel);
				}
			}
		}.execute();
	}

	/**
	 * Must be called before setToken or upload, because their callbacks use this context.
	 */
	public void setContext(Context context) {
		mcontext = context;
	}
}
