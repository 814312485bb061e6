package cn.evvavia.ui.home;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.android.widget.AudioPlayingImageView;

/**
 * The voice icon of a post's audio attachment. It is also the button that plays the audio, so
 * hide() stops the animation on its first frame and leaves the icon in place.
 */
public class AudioPlayingWeiboImageView extends AudioPlayingImageView {

	public AudioPlayingWeiboImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void hide() {
		super.hide();
		setVisibility(VISIBLE);
	}
}
