package cn.evvavia.util.ui.image;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The phone's gallery for the tests: the MediaStore's "media" provider, answering the image and
 * video queries with the files a test adds (written to the app's files directory); and its camera.
 */
public class Gallery extends ContentProvider {

	private static final List<Object[]> images = new ArrayList<Object[]>();
	private static final List<Object[]> videos = new ArrayList<Object[]>();

	/** Empties the gallery and puts the provider in place. */
	public static void install() {
		images.clear();
		videos.clear();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** Writes a small picture into the folder and adds it to the gallery; returns its path. */
	public static String addPicture(String folder, String name) throws IOException {
		File file = file(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		images.add(0, new Object[] { file.getAbsolutePath(), folder });
		return file.getAbsolutePath();
	}

	/** The camera: writes a small picture to the Uri its intent carries (EXTRA_OUTPUT) and answers the caller. */
	public static void takePicture(Activity caller, Intent camera) throws IOException {
		try (OutputStream out = caller.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Shadows.shadowOf(caller).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Writes a video file of the size into the folder and adds it to the gallery; returns its path. */
	public static String addVideo(String folder, String name, int size) throws IOException {
		File file = file(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		videos.add(0, new Object[] { file.getAbsolutePath(), (long) size });
		return file.getAbsolutePath();
	}

	private static File file(String folder, String name) {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder);
		dir.mkdirs();
		return new File(dir, name);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		boolean video = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		List<Object[]> rows = video ? videos : images;
		String[] columns = video ? new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE }
				: new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : rows) {
			if (selection == null || row[0].equals(selectionArgs[0])) {
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
