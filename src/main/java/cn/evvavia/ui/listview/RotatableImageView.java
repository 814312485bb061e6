/*
 * A spinner icon for loading headers: show() only makes it visible, showStartAnim() makes it
 * visible and starts an endless spin, and hideFinishAnim() stops the spin and removes it from
 * layout.
 */
package cn.evvavia.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A loading icon that spins about its centre: showStartAnim() shows it spinning,
 * hideFinishAnim() stops it and hides it.
 */
public class RotatableImageView extends ImageView {

	/**
	 * Milliseconds per full 360-degree turn; the linear interpolator keeps the speed even across
	 * repeats.
	 */
	private static final long ROUND_DURATION = 800;

	public RotatableImageView(Context context) {
		super(context);
	}

	public RotatableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotatableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void showStartAnim() {
		setVisibility(VISIBLE);
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(ROUND_DURATION);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		startAnimation(rotate);
	}

	public void hideFinishAnim() {
		// Clearing the animation ends the infinite repeat, and GONE also frees the space the icon
		// took in layout.
		clearAnimation();
		setVisibility(GONE);
	}
}
