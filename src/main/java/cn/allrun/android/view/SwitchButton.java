package cn.allrun.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cn.evvavia.R;

/**
 * An on/off switch: a click toggles it and the OnCheckedChangeListener hears each change. It
 * draws the track (switch_bottom) slid to the checked side inside its frame, with the thumb
 * (switch_normal, switch_pressed while pressed) at the right when checked and at the left when not.
 */
public class SwitchButton extends CompoundButton {

	private static final int WIDTH_DP = 50;
	private static final int HEIGHT_DP = 30;

	private final Drawable frame;
	private final Drawable bottom;
	private final Drawable thumbNormal;
	private final Drawable thumbPressed;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		frame = context.getDrawable(R.drawable.switch_frame);
		bottom = context.getDrawable(R.drawable.switch_bottom);
		thumbNormal = context.getDrawable(R.drawable.switch_normal);
		thumbPressed = context.getDrawable(R.drawable.switch_pressed);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (WIDTH_DP * density + 0.5f), widthMeasureSpec),
				resolveSize((int) (HEIGHT_DP * density + 0.5f), heightMeasureSpec));
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int thumbWidth = Math.min(h, w);
		int travel = w - thumbWidth;
		int offset = isChecked() ? 0 : -travel;
		canvas.save();
		canvas.clipRect(0, 0, w, h);
		bottom.setBounds(offset, 0, offset + w + travel, h);
		bottom.draw(canvas);
		canvas.restore();
		Drawable thumb = isPressed() ? thumbPressed : thumbNormal;
		int thumbLeft = isChecked() ? travel : 0;
		thumb.setBounds(thumbLeft, 0, thumbLeft + thumbWidth, h);
		thumb.draw(canvas);
		frame.setBounds(0, 0, w, h);
		frame.draw(canvas);
	}
}
