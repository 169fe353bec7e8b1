/*
 * A layer view the size of the base image that draws one sticker bitmap and lets the user edit it
 * by touch. Two matrices hold the sticker's state. mMatrix maps sticker coordinates to view
 * coordinates with translation, scale and rotation. mFlip mirrors the sticker about its own
 * centre. Drawing applies mFlip first, while hit tests and handle positions use mMatrix alone, and
 * since the flips pivot on the centre the corners stay put. ACTION_DOWN tests delete, the two
 * flips, the scale-rotate handle and then the body. ACTION_MOVE rebuilds mMatrix from the copy
 * taken at the down event. A down that misses returns false, so lower layers get the touch.
 */
package me.alberia.sticker.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 贴纸图层：一张贴纸，手指拖动移动；右下角控制柄缩放并旋转，右上角左右翻转，左下角上下翻转，
 * 左上角删除。控件本身铺满底图，触点不在贴纸上时不接收，交给下面的图层。
 */
public class StickerView extends View {

	public interface OnStickerDeleteListener {
		void onDelete();
	}

	private static final int NONE = 0, MOVE = 1, CONTROL = 2;

	/**
	 * null means there is no sticker: nothing is drawn and every touch is declined.
	 */
	private Bitmap mBitmap;
	/** 贴纸在控件中的位置、缩放和旋转 */
	private Matrix mMatrix = new Matrix();
	/** 贴纸自身坐标下的翻转 */
	private Matrix mFlip = new Matrix();
	/** 还没定位时，等控件有了大小再居中 */
	private boolean mNeedCenter = false;
	/** 是否为当前操作的贴纸：是则显示边框和控制柄 */
	private boolean isLastOpera = true;

	private Bitmap mControl, mDelete, mReversalH, mReversalV;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnStickerDeleteListener mDeleteListener;

	private int mMode = NONE;
	/**
	 * This is a snapshot taken at ACTION_DOWN. Every move event applies the full offset, scale and
	 * angle to it again instead of adding small steps to the current matrix, so rounding errors do
	 * not build up over a drag.
	 */
	private Matrix mDownMatrix = new Matrix();
	private float mDownX, mDownY;
	private float mCenterX, mCenterY;
	/**
	 * The distance and angle from the sticker's centre to the finger at the down event. Scale and
	 * rotation are later taken relative to these.
	 */
	private float mDownDist, mDownAngle;

	public StickerView(Context context) {
		super(context);
		mControl = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sticker_control);
		mDelete = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sticker_delete);
		mReversalH = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sticker_reversal_horizontal);
		mReversalV = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sticker_reversal_vertical);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2f);
	}

	/**
	 * 设置贴纸，放在控件正中
	 */
	public void setWaterMark(Bitmap bitmap) {
		mBitmap = bitmap;
		mFlip.reset();
		mNeedCenter = true;
		// If the view has no size yet, nothing happens here and mNeedCenter stays true until
		// onSizeChanged. For example, a 200x100 sticker in a 1080x1080 view is translated to (440,
		// 490).
		centerSticker();
		invalidate();
	}

	/**
	 * 设置贴纸，左上角放在 (left, top)
	 */
	public void setWaterMark(Bitmap bitmap, float left, float top) {
		mBitmap = bitmap;
		mFlip.reset();
		mNeedCenter = false;
		// setTranslate replaces the whole matrix, so any earlier scale or rotation is dropped.
		mMatrix.setTranslate(left, top);
		invalidate();
	}

	public void setOnStickerDeleteListener(OnStickerDeleteListener listener) {
		mDeleteListener = listener;
	}

	public void setIsLastOpera(boolean isLastOpera) {
		this.isLastOpera = isLastOpera;
		// postInvalidate allows this to be called from a thread other than the UI thread.
		postInvalidate();
	}

	/**
	 * 按当前显示(含控制柄与否)画出的贴纸图层，大小同控件
	 */
	public Bitmap getBitmap() {
		// The bitmap has the view's current size, so the view must already be laid out. The
		// handles and border are included whenever isLastOpera is true.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		drawSticker(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerSticker();
	}

	private void centerSticker() {
		if (mNeedCenter && mBitmap != null && getWidth() > 0 && getHeight() > 0) {
			mMatrix.setTranslate((getWidth() - mBitmap.getWidth()) / 2f,
					(getHeight() - mBitmap.getHeight()) / 2f);
			mNeedCenter = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSticker(canvas);
	}

	private void drawSticker(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		// The copy keeps mMatrix free of the flip. preConcat makes the mirror act in sticker
		// coordinates, before the sticker is placed in the view.
		Matrix m = new Matrix(mMatrix);
		m.preConcat(mFlip);
		canvas.drawBitmap(mBitmap, m, mPaint);
		if (isLastOpera) {
			float[] p = getCorners();
			// 边框：左上、右上、右下、左下
			canvas.drawLine(p[0], p[1], p[2], p[3], mBorderPaint);
			canvas.drawLine(p[2], p[3], p[6], p[7], mBorderPaint);
			canvas.drawLine(p[6], p[7], p[4], p[5], mBorderPaint);
			canvas.drawLine(p[4], p[5], p[0], p[1], mBorderPaint);
			// Each handle is centred on its corner: delete at top-left, horizontal flip at
			// top-right, vertical flip at bottom-left, scale-rotate at bottom-right.
			drawHandle(canvas, mDelete, p[0], p[1]);
			drawHandle(canvas, mReversalH, p[2], p[3]);
			drawHandle(canvas, mReversalV, p[4], p[5]);
			drawHandle(canvas, mControl, p[6], p[7]);
		}
	}

	private void drawHandle(Canvas canvas, Bitmap handle, float x, float y) {
		canvas.drawBitmap(handle, x - handle.getWidth() / 2f, y - handle.getHeight() / 2f, mPaint);
	}

	/**
	 * 贴纸四角在控件中的位置：左上、右上、左下、右下
	 */
	private float[] getCorners() {
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		// mapPoints overwrites the array in place, so p ends up holding the four corners in view
		// coordinates, in the order the indices above expect.
		float[] p = { 0, 0, w, 0, 0, h, w, h };
		mMatrix.mapPoints(p);
		return p;
	}

	private boolean onHandle(Bitmap handle, float hx, float hy, float x, float y) {
		// The hit area is a circle with a radius of half the handle's larger side. A 48x48 handle
		// accepts touches within 24 px of its corner.
		float r = Math.max(handle.getWidth(), handle.getHeight()) / 2f;
		return (x - hx) * (x - hx) + (y - hy) * (y - hy) <= r * r;
	}

	private boolean onSticker(float x, float y) {
		Matrix inv = new Matrix();
		// The matrix cannot be inverted once the scale reaches zero. The sticker then counts as
		// not touched.
		if (!mMatrix.invert(inv)) {
			return false;
		}
		float[] p = { x, y };
		inv.mapPoints(p);
		// The touch is mapped back into sticker coordinates, so a rotated or scaled sticker is
		// tested against its real outline rather than an upright bounding box.
		return p[0] >= 0 && p[1] >= 0 && p[0] <= mBitmap.getWidth() && p[1] <= mBitmap.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMode = NONE;
			float[] p = getCorners();
			// The handles only respond while this sticker is the active one. Where handles
			// overlap, the order delete, horizontal flip, vertical flip, scale-rotate decides
			// which one wins.
			if (isLastOpera && onHandle(mDelete, p[0], p[1], x, y)) {
				// 删除后本图层不再有贴纸
				mBitmap = null;
				invalidate();
				if (mDeleteListener != null) {
					mDeleteListener.onDelete();
				}
				return true;
			}
			if (isLastOpera && onHandle(mReversalH, p[2], p[3], x, y)) {
				// The flip pivots on the sticker's centre in its own coordinates, so the sticker
				// stays in place. A second tap on the same handle restores the original.
				mFlip.postScale(-1, 1, mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f);
				invalidate();
				return true;
			}
			if (isLastOpera && onHandle(mReversalV, p[4], p[5], x, y)) {
				mFlip.postScale(1, -1, mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f);
				invalidate();
				return true;
			}
			// The snapshot is taken before both the control and the body checks, because both
			// gestures rebuild mMatrix from it during ACTION_MOVE.
			mDownMatrix.set(mMatrix);
			mDownX = x;
			mDownY = y;
			if (isLastOpera && onHandle(mControl, p[6], p[7], x, y)) {
				// 以贴纸中心为圆心缩放和旋转
				float[] c = { mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f };
				mMatrix.mapPoints(c);
				mCenterX = c[0];
				mCenterY = c[1];
				mDownDist = distance(mCenterX, mCenterY, x, y);
				mDownAngle = angle(mCenterX, mCenterY, x, y);
				mMode = CONTROL;
				return true;
			}
			if (onSticker(x, y)) {
				isLastOpera = true;
				mMode = MOVE;
				invalidate();
				return true;
			}
			// 没点到贴纸：隐藏控制柄，事件交给下层
			if (isLastOpera) {
				isLastOpera = false;
				invalidate();
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MOVE) {
				mMatrix.set(mDownMatrix);
				mMatrix.postTranslate(x - mDownX, y - mDownY);
				invalidate();
			} else if (mMode == CONTROL && mDownDist > 0) {
				float scale = distance(mCenterX, mCenterY, x, y) / mDownDist;
				float degrees = angle(mCenterX, mCenterY, x, y) - mDownAngle;
				mMatrix.set(mDownMatrix);
				mMatrix.postScale(scale, scale, mCenterX, mCenterY);
				mMatrix.postRotate(degrees, mCenterX, mCenterY);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMode = NONE;
			return true;
		default:
			return true;
		}
	}

	private static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	private static float angle(float cx, float cy, float x, float y) {
		// Screen y grows downward, so the angle grows clockwise, which is the same direction in
		// which postRotate turns for positive degrees.
		return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
	}
}
