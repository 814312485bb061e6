/*
 * Answers a path with the MediaStore row stored under exactly that path, or with null.
 */
package cn.evvavia.util.ui.video;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Looks videos up in the MediaStore.
 */
public class VideoProvider implements AbstructProvider {

	private Context context;

	public VideoProvider(Context context) {
		this.context = context;
	}

	@Override
	public Video getVideo(String path) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE },
				MediaStore.Video.Media.DATA + " = ?", new String[] { path }, null);
		if (cursor == null) {
			// A failed query and a path with no matching row both give null.
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			Video video = new Video();
			video.setPath(cursor.getString(0));
			video.setSize(cursor.getLong(1));
			return video;
		} finally {
			cursor.close();
		}
	}
}
