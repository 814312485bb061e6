package cn.evvavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.evvavia.util.ui.image.ImageHolder;

/**
 * A picture cell of NineGridLayout that loads its picture from a URL.
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		ImageHolder.setThumbImage(this, url);
	}
}
