/*
 * Shows the centred square of a picture, shrunk to avatar size, and on confirm saves it to a file
 * the caller gets back. onCreate decodes the picture near 480 pixels, crops it, scales it down if
 * needed and holds it in croped. It finishes at once when there is nothing to show. Cancel
 * finishes with no result, and confirm hands croped to save.
 */
package cn.evvavia.util.ui.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.evvavia.App;
import cn.evvavia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Square avatar crop: the largest centred square of the picture at "key_source_image_path",
 * shown for confirmation and saved as a JPEG; returns result code 46 with the File
 * "key_croped_image_path".
 */
public class CropImageActivity extends Activity {

	public static final String KEY_SOURCE_IMAGE_PATH = "key_source_image_path";
	public static final String KEY_CROPED_IMAGE_PATH = "key_croped_image_path";
	public static final int RESULT_CROPED = 46;
	/** Side in pixels of the saved avatar at most. */
	private static final int AVATAR_SIZE = 480;

	/**
	 * The square bitmap that save writes; it is never null once the buttons are wired, because a
	 * null crop finishes first.
	 */
	private Bitmap croped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_modify_avatar);

		String path = getIntent().getStringExtra(KEY_SOURCE_IMAGE_PATH);
		Bitmap source = path == null ? null : ImageZoomUtil.decodeFile(new File(path), AVATAR_SIZE);
		croped = ImageZoomUtil.clipImage(source);
		// decodeFile keeps the shorter side at 480 or more when the source is that large. For
		// example, a 4000x3000 picture decodes with sample 4 to 1000x750, is cut to 750x750 at x
		// 125, and is scaled here to 480x480.
		if (croped != null && croped.getWidth() > AVATAR_SIZE) {
			croped = Bitmap.createScaledBitmap(croped, AVATAR_SIZE, AVATAR_SIZE, true);
		}
		if (croped == null) {
			App.Logger.t(this, R.string.pic_save_failure);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.iv_crop_image)).setImageBitmap(croped);

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		File file = new File(getCacheDir(), "croped_avatar_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			croped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			App.Logger.t(this, R.string.pic_save_failure);
			finish();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		Intent data = new Intent();
		data.putExtra(KEY_CROPED_IMAGE_PATH, file);
		setResult(RESULT_CROPED, data);
		finish();
	}
}
