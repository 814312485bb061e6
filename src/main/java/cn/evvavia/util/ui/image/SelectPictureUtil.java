package cn.evvavia.util.ui.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.model.ImageInFolder;
import cn.evvavia.util.ui.MediaRecorderActivity;
import cn.evvavia.util.ui.video.Video;
import cn.evvavia.util.ui.video.VideoSelectAct;

import java.io.File;
import java.util.ArrayList;

/**
 * Starts the screens that take or pick pictures and videos for the calling activity, which gets
 * the result in onActivityResult under these request codes:
 * 4765 camera picture (written to the File returned), 4766 one picture from the gallery (its
 * Uri), 4767 pictures from the app's picker (result 83921, "selected_image_list"), 5765 video
 * recorded here (its path as the data Uri), 5767 videos from the app's picker (result 83921,
 * "selected_video_list").
 */
public class SelectPictureUtil {

	private static final int REQUEST_CAMERA_PICTURE = 4765;
	private static final int REQUEST_GALLERY_PICTURE = 4766;
	private static final int REQUEST_SELECT_PICTURES = 4767;
	private static final int REQUEST_RECORD_VIDEO = 5765;
	private static final int REQUEST_SELECT_VIDEOS = 5767;

	/**
	 * Opens the camera; the picture goes to the returned file, which the camera reaches through the
	 * app's file provider (a file:// Uri may not leave the app).
	 */
	public static File selectPicFromCamera(Activity activity) {
		File file = new File(getCameraDir(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
		activity.startActivityForResult(intent, REQUEST_CAMERA_PICTURE);
		return file;
	}

	/**
	 * Picks one picture in the system gallery.
	 */
	public static void selectPicFromSdCard(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, REQUEST_GALLERY_PICTURE);
	}

	/**
	 * Picks pictures in the app's picker, starting from those already chosen; the answer is the
	 * whole new choice.
	 */
	public static void selectPicFromSdCard(Activity activity, ArrayList<ImageInFolder> selectedImages) {
		Intent intent = new Intent(activity, ImageSelectAct.class);
		intent.putParcelableArrayListExtra("selected_image_list", selectedImages);
		ActivityUtil.startActivityForResult(activity, intent, REQUEST_SELECT_PICTURES);
	}

	/**
	 * Picks one picture in the app's picker; the answer is one ImageInFolder.
	 */
	public static void selectOnePicFromSdCard(Activity activity) {
		Intent intent = new Intent(activity, ImageSelectOneAct.class);
		ActivityUtil.startActivityForResult(activity, intent, REQUEST_SELECT_PICTURES);
	}

	/**
	 * Records a video with the app's recorder.
	 */
	public static void selectVideoFromCameraBySurfaceView(Activity activity) {
		File file = new File(getCameraDir(), System.currentTimeMillis() + ".mp4");
		Intent intent = new Intent(activity, MediaRecorderActivity.class);
		intent.putExtra("path", file.getAbsolutePath());
		ActivityUtil.startActivityForResult(activity, intent, REQUEST_RECORD_VIDEO);
	}

	/**
	 * Picks videos in the app's picker, starting from those already chosen.
	 */
	public static void selectVideoFromSdCard(Activity activity, ArrayList<Video> selectedVideos) {
		Intent intent = new Intent(activity, VideoSelectAct.class);
		intent.putParcelableArrayListExtra("selected_video_list", selectedVideos);
		ActivityUtil.startActivityForResult(activity, intent, REQUEST_SELECT_VIDEOS);
	}

	/**
	 * Lets the media scanner add a new file to the gallery.
	 */
	public static void notifySystemScanOneFile(Context context, File file) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * The file path of the picture a gallery pick answered with.
	 */
	public static String getPicRealPathFromURI(Activity activity, Intent data) {
		Uri uri = data.getData();
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** DCIM/Camera under the external storage root, which the file provider covers (res/xml/file_paths.xml). */
	private static File getCameraDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
		dir.mkdirs();
		return dir;
	}
}
