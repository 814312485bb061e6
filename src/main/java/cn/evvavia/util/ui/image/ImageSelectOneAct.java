package cn.evvavia.util.ui.image;

import android.content.Intent;

import cn.allrun.model.ImageInFolder;
import cn.evvavia.R;

/**
 * The app's one-picture picker (SelectPictureUtil.selectOnePicFromSdCard, request 4767): the
 * gallery by folder as in ImageSelectAct; the tapped picture goes back at once with result 83921,
 * one ImageInFolder under "selected_image_list".
 */
public class ImageSelectOneAct extends ImageSelectAct {

	@Override
	protected int getLayoutId() {
		return R.layout.image_select_one_act;
	}

	@Override
	protected void onImageClicked(String path) {
		Intent data = new Intent();
		data.putExtra("selected_image_list", new ImageInFolder(path));
		setResult(RESULT_SELECTED, data);
		finishWithAnim();
	}
}
