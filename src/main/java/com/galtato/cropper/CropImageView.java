/*
 * Shows a bitmap scaled to fit and centred, with a crop rectangle over it that the user drags by
 * its inside, edges or corners, and returns the covered part at the bitmap's own resolution.
 * initCropWindow derives mImageRect and mScale from the view and bitmap sizes. The crop rectangle
 * is kept in view coordinates, and getCroppedImage divides by mScale to map it back to bitmap
 * pixels. A touch-down picks a handle with getPressed, each move hands its delta to moveHandle,
 * and lift or cancel releases the handle. Nothing is drawn or dragged until a bitmap and a
 * positive view size both exist.
 */
package com.galtato.cropper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galtato.ImageStudio.R;

/**
 * 裁剪控件：图片等比居中显示，上面是一个裁剪框，拖动框内移动，拖动边和角改变大小；
 * getCroppedImage 按图片自身像素取出框内部分。
 */
public class CropImageView extends ImageView {
	/** 按下的位置：无、移动、四条边、四个角 */
	private static final int NONE = 0, CENTER = 1, LEFT = 2, TOP = 3, RIGHT = 4, BOTTOM = 5,
			LEFT_TOP = 6, RIGHT_TOP = 7, LEFT_BOTTOM = 8, RIGHT_BOTTOM = 9;

	/**
	 * The bitmap shown and cropped; it stays null until setImageBitmap is called.
	 */
	private Bitmap mBitmap;
	/** 图片显示区域 */
	private RectF mImageRect = new RectF();
	/** 裁剪框(控件坐标) */
	private RectF mCropRect = new RectF();
	/**
	 * View pixels per bitmap pixel, the same on both axes because the fit keeps the aspect ratio.
	 */
	private float mScale = 1f;

	/**
	 * The handle the current drag holds; while it is not NONE, onDraw also shows the thirds lines.
	 */
	private int mPressed = NONE;
	/**
	 * Last touch position, so each move applies only the change since the previous event.
	 */
	private float mLastX, mLastY;

	private Paint mBorderPaint, mGuidelinePaint, mCornerPaint, mSurroundingPaint;
	/**
	 * Distance in view pixels within which a touch counts as being on an edge or corner.
	 */
	private float mTargetRadius;
	/**
	 * Length of the drawn corner marks; twice this is also the smallest side the crop rectangle
	 * may have.
	 */
	private float mCornerLength;

	public CropImageView(Context context) {
		super(context);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// FIT_CENTER draws the bitmap with the same scale-to-fit-and-centre rule that
		// initCropWindow uses to compute mImageRect, so the overlay lines up with the picture.
		setScaleType(ScaleType.FIT_CENTER);
		Resources res = context.getResources();
		mBorderPaint = strokePaint(res.getColor(R.color.border), res.getDimension(R.dimen.border_thickness));
		mGuidelinePaint = strokePaint(res.getColor(R.color.guideline), res.getDimension(R.dimen.guideline_thickness));
		mCornerPaint = strokePaint(res.getColor(R.color.corner), res.getDimension(R.dimen.corner_thickness));
		mSurroundingPaint = new Paint();
		mSurroundingPaint.setColor(res.getColor(R.color.surrounding_area));
		mTargetRadius = res.getDimension(R.dimen.target_radius);
		mCornerLength = res.getDimension(R.dimen.corner_length);
	}

	private static Paint strokePaint(int color, float width) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(width);
		return p;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
		// Clearing the rectangle first makes initCropWindow place a fresh default window for the
		// new bitmap.
		mCropRect.setEmpty();
		initCropWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A resize also drops the rectangle, because its view coordinates no longer match the new
		// image area.
		mCropRect.setEmpty();
		initCropWindow();
	}

	/**
	 * 算出图片显示区域，裁剪框初始为四周各留 10% 的区域
	 */
	private void initCropWindow() {
		// Before the first layout the size is 0, and with no bitmap there is nothing to fit;
		// onSizeChanged or setImageBitmap runs this again later.
		if (mBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		// Example: a 400x300 view and a 2000x1000 bitmap give min(0.2, 0.3) = 0.2, so the image
		// shows at 400x200 with left 0 and top 50.
		mScale = Math.min((float) getWidth() / bw, (float) getHeight() / bh);
		float left = (getWidth() - bw * mScale) / 2f;
		float top = (getHeight() - bh * mScale) / 2f;
		mImageRect.set(left, top, left + bw * mScale, top + bh * mScale);
		if (mCropRect.isEmpty()) {
			// With the 400x200 area above, dx = 40 and dy = 20, giving a window from (40, 70) to
			// (360, 230).
			float dx = mImageRect.width() * 0.1f;
			float dy = mImageRect.height() * 0.1f;
			mCropRect.set(mImageRect.left + dx, mImageRect.top + dy, mImageRect.right - dx,
					mImageRect.bottom - dy);
		}
	}

	/**
	 * 裁剪框内的图片，按图片自身像素
	 */
	public Bitmap getCroppedImage() {
		// With no bitmap this returns null; with no crop window yet it returns the whole bitmap
		// object itself.
		if (mBitmap == null || mCropRect.isEmpty()) {
			return mBitmap;
		}
		// Each edge is shifted by the image origin, divided by mScale, rounded and clamped to the
		// bitmap; continuing the example, left is 40 / 0.2 = 200 and top is (70 - 50) / 0.2 = 100.
		int x = Math.max(0, Math.round((mCropRect.left - mImageRect.left) / mScale));
		int y = Math.max(0, Math.round((mCropRect.top - mImageRect.top) / mScale));
		int r = Math.min(mBitmap.getWidth(), Math.round((mCropRect.right - mImageRect.left) / mScale));
		int b = Math.min(mBitmap.getHeight(), Math.round((mCropRect.bottom - mImageRect.top) / mScale));
		// Continuing the example, right is 1800 and bottom is 900, so this takes a 1600x800 region
		// that starts at (200, 100).
		return Bitmap.createBitmap(mBitmap, x, y, r - x, b - y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCropRect.isEmpty()) {
			return;
		}
		RectF c = mCropRect;
		// 框外变暗
		canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, c.top, mSurroundingPaint);
		canvas.drawRect(mImageRect.left, c.bottom, mImageRect.right, mImageRect.bottom, mSurroundingPaint);
		// The side strips cover only the window's height, so they do not overlap the full-width
		// top and bottom strips and no area is painted twice.
		canvas.drawRect(mImageRect.left, c.top, c.left, c.bottom, mSurroundingPaint);
		canvas.drawRect(c.right, c.top, mImageRect.right, c.bottom, mSurroundingPaint);
		// 拖动时显示三等分线
		if (mPressed != NONE) {
			float w3 = c.width() / 3f;
			float h3 = c.height() / 3f;
			canvas.drawLine(c.left + w3, c.top, c.left + w3, c.bottom, mGuidelinePaint);
			canvas.drawLine(c.left + 2 * w3, c.top, c.left + 2 * w3, c.bottom, mGuidelinePaint);
			canvas.drawLine(c.left, c.top + h3, c.right, c.top + h3, mGuidelinePaint);
			canvas.drawLine(c.left, c.top + 2 * h3, c.right, c.top + 2 * h3, mGuidelinePaint);
		}
		canvas.drawRect(c, mBorderPaint);
		// 四个角
		float l = mCornerLength;
		// Each corner gets two strokes of mCornerLength, running inward from the corner along its
		// two edges.
		canvas.drawLine(c.left, c.top, c.left + l, c.top, mCornerPaint);
		canvas.drawLine(c.left, c.top, c.left, c.top + l, mCornerPaint);
		canvas.drawLine(c.right, c.top, c.right - l, c.top, mCornerPaint);
		canvas.drawLine(c.right, c.top, c.right, c.top + l, mCornerPaint);
		canvas.drawLine(c.left, c.bottom, c.left + l, c.bottom, mCornerPaint);
		canvas.drawLine(c.left, c.bottom, c.left, c.bottom - l, mCornerPaint);
		canvas.drawLine(c.right, c.bottom, c.right - l, c.bottom, mCornerPaint);
		canvas.drawLine(c.right, c.bottom, c.right, c.bottom - l, mCornerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a crop window the view behaves like a plain ImageView.
		if (mCropRect.isEmpty()) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPressed = getPressed(x, y);
			mLastX = x;
			mLastY = y;
			invalidate();
			// Returning false for a touch outside every handle means Android sends no further
			// events of that gesture here.
			return mPressed != NONE;
		case MotionEvent.ACTION_MOVE:
			if (mPressed != NONE) {
				// Only the change since the last event is passed on; moveHandle may clamp it, and
				// then the handle stays behind the finger.
				moveHandle(x - mLastX, y - mLastY);
				mLastX = x;
				mLastY = y;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clearing mPressed also hides the thirds lines on the next redraw.
			mPressed = NONE;
			invalidate();
			return true;
		default:
			return true;
		}
	}

	/**
	 * 按下点落在哪个角、哪条边或框内；角优先于边
	 */
	private int getPressed(float x, float y) {
		// Example with radius 20 and a window from (40, 70) to (360, 230): (50, 80) is near the
		// left and top edges and gives LEFT_TOP, (50, 150) gives LEFT, and (200, 150) gives
		// CENTER.
		RectF c = mCropRect;
		float r = mTargetRadius;
		boolean nearL = Math.abs(x - c.left) <= r, nearR = Math.abs(x - c.right) <= r;
		boolean nearT = Math.abs(y - c.top) <= r, nearB = Math.abs(y - c.bottom) <= r;
		// An edge counts only alongside the window's span, widened by the radius; a touch on the
		// left line's extension far above the window gives NONE.
		boolean inX = x > c.left - r && x < c.right + r;
		boolean inY = y > c.top - r && y < c.bottom + r;
		if (nearL && nearT) return LEFT_TOP;
		if (nearR && nearT) return RIGHT_TOP;
		if (nearL && nearB) return LEFT_BOTTOM;
		if (nearR && nearB) return RIGHT_BOTTOM;
		if (nearL && inY) return LEFT;
		if (nearR && inY) return RIGHT;
		if (nearT && inX) return TOP;
		if (nearB && inX) return BOTTOM;
		// The inside is tested last, so a touch inside the window but within the radius of an edge
		// grabs that edge.
		if (c.contains(x, y)) return CENTER;
		return NONE;
	}

	/**
	 * 按下的部位跟着手指移动，框不出图片，边长不小于两个角的长度
	 */
	private void moveHandle(float dx, float dy) {
		RectF c = mCropRect;
		RectF img = mImageRect;
		float min = mCornerLength * 2;
		if (mPressed == CENTER) {
			// A move keeps the size: dx is clamped so that neither side leaves the image; for
			// example, a window left of 40 at image left 0 limits a leftward move to -40.
			dx = Math.max(img.left - c.left, Math.min(img.right - c.right, dx));
			dy = Math.max(img.top - c.top, Math.min(img.bottom - c.bottom, dy));
			c.offset(dx, dy);
			return;
		}
		// Each edge moves on its own, clamped between the image border and min away from the
		// opposite edge; a corner handle moves its two edges, so RIGHT_BOTTOM changes right and
		// bottom.
		if (mPressed == LEFT || mPressed == LEFT_TOP || mPressed == LEFT_BOTTOM) {
			c.left = Math.max(img.left, Math.min(c.right - min, c.left + dx));
		}
		if (mPressed == RIGHT || mPressed == RIGHT_TOP || mPressed == RIGHT_BOTTOM) {
			c.right = Math.min(img.right, Math.max(c.left + min, c.right + dx));
		}
		if (mPressed == TOP || mPressed == LEFT_TOP || mPressed == RIGHT_TOP) {
			c.top = Math.max(img.top, Math.min(c.bottom - min, c.top + dy));
		}
		if (mPressed == BOTTOM || mPressed == LEFT_BOTTOM || mPressed == RIGHT_BOTTOM) {
			c.bottom = Math.min(img.bottom, Math.max(c.top + min, c.bottom + dy));
		}
	}
}
