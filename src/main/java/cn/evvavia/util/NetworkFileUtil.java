/*
 * Fetches an AttachFile into a download folder under the external storage root, named after the
 * attachment, and hands the result to another app through an ACTION_VIEW intent whose type comes
 * from the file's extension. The download runs in an AsyncTask: doInBackground writes to a .tmp
 * file and renames it, onProgressUpdate moves a horizontal 0 to 100 dialog, and onPostExecute
 * dismisses the dialog and then either opens the file or shows a failure toast. installApk passes
 * a given file to the system with the package archive type.
 */
package cn.evvavia.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import cn.allrun.android.utils.HttpUtil;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.model.AttachFile;

import java.io.File;
import java.io.IOException;

/**
 * Downloads attached files into the app's download directory, showing the progress, and opens
 * them with an app that can; installs a downloaded apk.
 */
public class NetworkFileUtil {

	/**
	 * This overload opens a copy already on disk, if there is one, instead of downloading again.
	 */
	public static void download(Context context, AttachFile attachFile) {
		download(true, context, attachFile);
	}

	/**
	 * useLocalCopy: a file downloaded before is opened as it is; false downloads it again.
	 */
	public static void download(boolean useLocalCopy, final Context context, final AttachFile attachFile) {
		final File dest = new File(AppConfig.EXT_STORAGE_ROOT + File.separator + "evvavia" + File.separator
				+ "download", attachFile.getName());
		if (useLocalCopy && dest.exists()) {
			openFile(context, dest);
			return;
		}
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.downloading));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		// The dialog cannot be cancelled because the task has no cancel path; only onPostExecute
		// dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// A partly downloaded file never takes the file's name.
				File tmp = new File(dest.getAbsolutePath() + ".tmp");
				try {
					HttpUtil.downloadFile(attachFile.getUrl(), tmp, new HttpUtil.IDownloadCallback() {
						@Override
						public void onProgress(long currentSize, long totalSize) {
							// Progress is a percentage of totalSize: 3,000 of 12,000 bytes gives
							// 3000*100/12000 = 25. The product is a long, so large sizes do not
							// overflow, and an unknown total of 0 or less shows 100.
							publishProgress(totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 100);
						}
					});
					// The old copy is deleted first because File.renameTo is not guaranteed to
					// replace an existing file; a failed rename makes the download count as
					// failed.
					dest.delete();
					return tmp.renameTo(dest);
				} catch (IOException e) {
					App.Logger.e("NetworkFileUtil", "download failure: " + attachFile.getUrl(), e);
					tmp.delete();
					return false;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				dialog.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				dialog.dismiss();
				// doInBackground returns only true or false, so this unboxing never meets null.
				if (ok) {
					openFile(context, dest);
				} else {
					App.Logger.t(context, R.string.msg_file_download_failure);
				}
			}
		}.execute();
	}

	public static void installApk(Activity activity, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	private static void openFile(Context context, File file) {
		String name = file.getName();
		// The extension is the text after the last dot, lowercased, so Report.PDF gives pdf. For a
		// name with no dot, lastIndexOf returns -1 and the whole name is used.
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		// NEW_TASK lets this start from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			App.Logger.t(context, R.string.no_app_to_open_file);
		}
	}
}
