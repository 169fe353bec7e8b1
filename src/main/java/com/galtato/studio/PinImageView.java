package com.galtato.studio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 拼图的一个格子。记录手指在上面做什么，Studio_pin 在长按时据此决定是否开始交换。
 */
public class PinImageView extends ImageView {
	// 手指刚按下或已抬起
	public static final int NONE = 0;
	// 长按已开始拖动交换
	public static final int DRAG = 1;
	// 手指已移动，不算长按
	public static final int MOVE = 2;
	// 两个手指按下，不算长按
	public static final int MULTI = 3;

	private int status = NONE;
	private float downX, downY;
	private int touchSlop;

	public PinImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The bitmap this slot shows, or null when it shows none.
	 */
	public Bitmap getImageBitmap() {
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		return null;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Called by the long press that starts a swap.
	 */
	public void setStatus() {
		status = DRAG;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			status = NONE;
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			status = MULTI;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger that wanders past the slop is a move, not a press
			if (status == NONE && (Math.abs(event.getX() - downX) > touchSlop
					|| Math.abs(event.getY() - downY) > touchSlop)) {
				status = MOVE;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
