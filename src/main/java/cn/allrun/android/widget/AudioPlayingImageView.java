package cn.allrun.android.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.evvavia.R;

/**
 * The "voice playing" wave: init picks the frames for a received (LTR) or sent (RTL) message,
 * show() makes it visible and runs the animation, hide() stops and hides it.
 */
public class AudioPlayingImageView extends ImageView {

	public static final int LTR = 0;
	public static final int RTL = 1;

	private static final int FRAME_DURATION = 300;

	private AnimationDrawable animation;

	public AudioPlayingImageView(Context context) {
		super(context);
	}

	public AudioPlayingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int direction) {
		int[] frames = direction == RTL
				? new int[] { R.drawable.chatto_voice_playing_f1, R.drawable.chatto_voice_playing_f2,
						R.drawable.chatto_voice_playing_f3 }
				: new int[] { R.drawable.chatfrom_voice_playing_f1, R.drawable.chatfrom_voice_playing_f2,
						R.drawable.chatfrom_voice_playing_f3 };
		animation = new AnimationDrawable();
		for (int frame : frames) {
			animation.addFrame(getContext().getDrawable(frame), FRAME_DURATION);
		}
		animation.setOneShot(false);
		setImageDrawable(animation);
	}

	public void show() {
		setVisibility(VISIBLE);
		if (animation != null) {
			animation.start();
		}
	}

	public void hide() {
		if (animation != null) {
			animation.stop();
			animation.selectDrawable(0);
		}
		setVisibility(GONE);
	}
}
