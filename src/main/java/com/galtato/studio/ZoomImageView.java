/*
 * Shows a drawable through an image matrix that starts as a fit-and-centre transform; touch
 * gestures then change it, with one finger panning and two fingers pinch-zooming about their
 * midpoint. Each gesture step resets current to the matrix saved in start and applies the whole
 * change made since then, so the changes do not pile up. fitImage runs again whenever the drawable
 * is set or layout runs, and that discards any zoom or pan.
 */
package com.galtato.studio;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 显示整张图片(按控件大小等比适配并居中)，可触摸时支持双指缩放和单指拖动。
 */
public class ZoomImageView extends ImageView {
	/** 最大放大倍数(相对适配大小) */
	private static final float MAX_ZOOM = 4f;

	/**
	 * When false, touches get the normal ImageView handling and the matrix stays unchanged.
	 */
	private boolean touchEnable = true;
	/** 适配时的缩放比例 */
	private float fitScale = 1f;

	/**
	 * current is the matrix on screen; start is a copy taken when a gesture or phase begins.
	 */
	private final Matrix current = new Matrix();
	private final Matrix start = new Matrix();
	private float lastX, lastY;
	/**
	 * The scale is measured against startDist and applied about the saved midpoint.
	 */
	private float startDist;
	private float midX, midY;
	/** 0 无操作，1 拖动，2 缩放 */
	private int mode = 0;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void settouchEnable(boolean enable) {
		touchEnable = enable;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitImage();
	}

	/**
	 * 把整张图等比缩放到控件内并居中
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// current is tested because the ImageView constructor can call setImageDrawable before
		// this class's field initialisers have run.
		if (d == null || current == null || vw <= 0 || vh <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		// Example: a 1000x500 area and a 2000x2000 drawable give min(0.5, 0.25) = 0.25, so the
		// image is drawn at 500x500, moved 250 right and 0 down.
		fitScale = Math.min((float) vw / dw, (float) vh / dh);
		current.reset();
		current.postScale(fitScale, fitScale);
		current.postTranslate((vw - dw * fitScale) / 2f, (vh - dh * fitScale) / 2f);
		setImageMatrix(current);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnable || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			start.set(current);
			lastX = event.getX();
			lastY = event.getY();
			mode = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDist = spacing(event);
			// Fingers within 10 pixels do not start a pinch, and the mode stays at panning.
			if (startDist > 10f) {
				start.set(current);
				midX = (event.getX(0) + event.getX(1)) / 2f;
				midY = (event.getY(0) + event.getY(1)) / 2f;
				mode = 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == 1) {
				current.set(start);
				current.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(current);
			} else if (mode == 2 && event.getPointerCount() > 1) {
				// Example with start and fit scale 0.25: spreading from 100 to 300 pixels gives 3
				// (total 0.75), while spreading to 500 would give 5 (total 1.25) and is clamped to
				// 4, the 1.0 limit.
				float scale = spacing(event) / startDist;
				float[] v = new float[9];
				start.getValues(v);
				// 缩放限制在适配大小到 MAX_ZOOM 倍之间
				float total = v[Matrix.MSCALE_X] * scale;
				if (total < fitScale) {
					scale = fitScale / v[Matrix.MSCALE_X];
				} else if (total > fitScale * MAX_ZOOM) {
					scale = fitScale * MAX_ZOOM / v[Matrix.MSCALE_X];
				}
				current.set(start);
				current.postScale(scale, scale, midX, midY);
				setImageMatrix(current);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指继续拖动
			int up = event.getActionIndex() == 0 ? 1 : 0;
			// The pan restarts from the current matrix at the remaining finger, so the image does
			// not jump.
			start.set(current);
			lastX = event.getX(up);
			lastY = event.getY(up);
			mode = 1;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting the last finger keeps the zoom and pan; only the mode is reset.
			mode = 0;
			break;
		default:
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
