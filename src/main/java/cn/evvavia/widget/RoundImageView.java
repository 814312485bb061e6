package cn.evvavia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.allrun.android.utils.DensityUtil;
import cn.evvavia.R;

/**
 * An ImageView with rounded corners: round by default, or with setCorner(dp) corners. As the
 * button of a recorded voice it plays the voice wave (show()) over its picture and puts the
 * picture back on hide().
 */
public class RoundImageView extends ImageView {

	public static final int LTR = 0;
	public static final int RTL = 1;

	private static final int FRAME_DURATION = 300;

	/** Corner radius in pixels; -1 makes the view round. */
	private float cornerRadius = -1;
	private int imageSize;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	private int direction = LTR;
	private AnimationDrawable animation;
	private Drawable savedDrawable;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Corners of this radius in dp.
	 */
	public void setCorner(int cornerDp) {
		cornerRadius = DensityUtil.dip2px(getContext(), cornerDp);
		invalidate();
	}

	/**
	 * The side in pixels of the square the picture is shown in.
	 */
	public void setImageSize(int sizePx) {
		imageSize = sizePx;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageSize > 0) {
			setMeasuredDimension(imageSize, imageSize);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		float radius = cornerRadius < 0 ? Math.min(width, height) / 2f : cornerRadius;
		rect.set(0, 0, width, height);
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}

	/**
	 * The wave of a received (LTR) or a sent (RTL) voice.
	 */
	public void init(int direction) {
		this.direction = direction;
	}

	public void show() {
		if (animation != null) {
			return;
		}
		savedDrawable = getDrawable();
		int[] frames = direction == RTL ? new int[] { R.drawable.chatto_voice_playing_f1,
				R.drawable.chatto_voice_playing_f2, R.drawable.chatto_voice_playing_f3 } : new int[] {
				R.drawable.chatfrom_voice_playing_f1, R.drawable.chatfrom_voice_playing_f2,
				R.drawable.chatfrom_voice_playing_f3 };
		animation = new AnimationDrawable();
		for (int frame : frames) {
			animation.addFrame(getContext().getDrawable(frame), FRAME_DURATION);
		}
		animation.setOneShot(false);
		setImageDrawable(animation);
		animation.start();
	}

	public void hide() {
		if (animation == null) {
			return;
		}
		animation.stop();
		animation = null;
		setImageDrawable(savedDrawable);
		savedDrawable = null;
	}
}
