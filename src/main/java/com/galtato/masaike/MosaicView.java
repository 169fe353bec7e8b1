/*
 * Shows a bitmap scaled to fit and centred, and lets a finger paint an effect over it or erase
 * what was painted. Strokes are recorded in bitmap coordinates and drawn onto bmTouch, a
 * transparent layer the size of the bitmap. The paint's shader is a whole-image effect layer
 * (averaged grid, blurred copy or solid colour), built on first use and cached. Erase mode clears
 * layer pixels instead. onDraw draws the base and then the layer scaled into mImageRect, and save
 * draws both at full size. setSrcPath must come first, and it resets the layer and the cached
 * effects.
 */
package com.galtato.masaike;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 马赛克涂抹控件：图片等比居中显示，手指划过的地方画上当前效果(格子、模糊或纯色)，
 * 擦除模式下划过的地方恢复原图。涂抹结果按图片像素保存在一张图层上。
 */
public class MosaicView extends View {
	/**
	 * Chooses which effect layer a new stroke paints with.
	 */
	public enum Effect {
		GRID, BLUR, COLOR
	}

	/** 格子边长(图片像素) */
	private static final int GRID_WIDTH = 16;
	/** 模糊半径(图片像素) */
	private static final int BLUR_RADIUS = 8;

	/**
	 * The source image; while it is null, drawing does nothing, touches go to View, and save
	 * returns null.
	 */
	private Bitmap bmBase;
	/** 涂抹层，与图片同大小 */
	private Bitmap bmTouch;
	/**
	 * Cached effect layers, each built by getCoverLayer on first use and dropped when the image
	 * changes.
	 */
	private Bitmap bmGrid;
	private Bitmap bmBlur;
	private Bitmap bmColor;

	private Effect mEffect = Effect.GRID;
	/**
	 * ARGB colour that fills the COLOR layer; changing it drops the cached layer.
	 */
	private int mMosaicColor = 0xFF4D4D4D;
	private boolean mErase = false;
	/** 笔宽(dp) */
	private int mWidth = 10;

	/** 图片在控件中的显示区域 */
	private RectF mImageRect = new RectF();
	/**
	 * View pixels per bitmap pixel; both touch coordinates and the brush width are divided by it.
	 */
	private float mScale = 1f;

	/**
	 * The stroke in progress, in bitmap coordinates; it is null between strokes, so a move with no
	 * preceding down draws nothing.
	 */
	private Path mPath;
	/**
	 * The paint is fixed at touch-down, so a change of mode, effect or width during a stroke
	 * applies only to the next stroke.
	 */
	private Paint mPathPaint;

	public MosaicView(Context context) {
		super(context);
	}

	public MosaicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A new image discards earlier strokes and cached effects, which were made for the old pixels;
	 * a null bitmap leaves the view empty.
	 */
	public void setSrcPath(Bitmap bitmap) {
		bmBase = bitmap;
		bmGrid = null;
		bmBlur = null;
		bmColor = null;
		bmTouch = null;
		if (bitmap != null) {
			bmTouch = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Brush width in dp, read when the next stroke starts.
	 */
	public void set_WIDTH(int width) {
		mWidth = width;
	}

	public void setErase(boolean erase) {
		mErase = erase;
	}

	public void setEffect(Effect effect) {
		mEffect = effect;
	}

	public void setMosaicColor(int color) {
		// Only a different colour drops the cached COLOR layer, which is then rebuilt on next use.
		if (color != mMosaicColor) {
			bmColor = null;
		}
		mMosaicColor = color;
	}

	/**
	 * 清除全部涂抹
	 */
	public void clear() {
		if (bmTouch != null) {
			bmTouch.eraseColor(Color.TRANSPARENT);
		}
		invalidate();
	}

	/**
	 * 原图加上涂抹的结果，没有图片时为 null
	 */
	public Bitmap save() {
		if (bmBase == null) {
			return null;
		}
		// The result is a new bitmap at the image's own size, so strokes keep full resolution
		// whatever the view scale.
		Bitmap result = Bitmap.createBitmap(bmBase.getWidth(), bmBase.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bmBase, 0, 0, null);
		// The layer is drawn over the base with normal blending, so transparent or erased parts
		// show the original.
		canvas.drawBitmap(bmTouch, 0, 0, null);
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateImageRect();
	}

	/**
	 * 计算图片等比缩放后居中的显示区域
	 */
	private void updateImageRect() {
		if (bmBase == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		int bw = bmBase.getWidth();
		int bh = bmBase.getHeight();
		mScale = Math.min((float) getWidth() / bw, (float) getHeight() / bh);
		float left = (getWidth() - bw * mScale) / 2f;
		float top = (getHeight() - bh * mScale) / 2f;
		mImageRect.set(left, top, left + bw * mScale, top + bh * mScale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bmBase == null) {
			return;
		}
		// The area is recomputed on every draw because setSrcPath can change the image without any
		// size change.
		updateImageRect();
		canvas.drawBitmap(bmBase, null, mImageRect, null);
		canvas.drawBitmap(bmTouch, null, mImageRect, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bmBase == null) {
			return super.onTouchEvent(event);
		}
		// This keeps the touch mapping in step with what onDraw shows; with scale 0.5 and image
		// left 20, a touch at x 120 maps to bitmap x 200.
		updateImageRect();
		// 换算成图片像素坐标
		float x = (event.getX() - mImageRect.left) / mScale;
		float y = (event.getY() - mImageRect.top) / mScale;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A fresh paint for each stroke picks up the current mode, effect, colour and width.
			mPathPaint = createPathPaint();
			mPath = new Path();
			mPath.moveTo(x, y);
			// 点一下也画一个点
			mPath.lineTo(x + 0.1f, y);
			drawStroke();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPath != null) {
				mPath.lineTo(x, y);
				drawStroke();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ends the stroke; the pixels it drew stay in bmTouch.
			mPath = null;
			break;
		default:
			break;
		}
		invalidate();
		// Every event is consumed once an image is set, so the rest of the gesture arrives here.
		return true;
	}

	/**
	 * 把当前笔画画到涂抹层上：效果模式用效果图做着色器，擦除模式清掉涂抹
	 */
	private void drawStroke() {
		// The whole path since touch-down is drawn again on every event, not just the newest
		// segment.
		Canvas canvas = new Canvas(bmTouch);
		canvas.drawPath(mPath, mPathPaint);
	}

	private Paint createPathPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// 笔宽按 dp 算，换成图片像素
		float density = getResources().getDisplayMetrics().density;
		// Example: 10 dp at density 2 is 20 screen pixels; at mScale 0.5 that becomes a 40-pixel
		// brush in the bitmap, which looks 20 pixels wide on screen.
		paint.setStrokeWidth(mWidth * density / mScale);
		if (mErase) {
			// CLEAR makes the stroke's pixels transparent in bmTouch, so the base shows through.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		} else {
			// The shader is not offset, so each bitmap pixel under the brush takes the effect
			// pixel at the same position.
			paint.setShader(new BitmapShader(getCoverLayer(), Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
		}
		return paint;
	}

	/**
	 * 当前效果的整图效果层，用到时才生成
	 */
	private Bitmap getCoverLayer() {
		switch (mEffect) {
		case BLUR:
			if (bmBlur == null) {
				bmBlur = makeBlur(bmBase, BLUR_RADIUS);
			}
			return bmBlur;
		case COLOR:
			if (bmColor == null) {
				bmColor = Bitmap.createBitmap(bmBase.getWidth(), bmBase.getHeight(),
						Bitmap.Config.ARGB_8888);
				// The layer is filled with the colour as it was when the layer was built.
				bmColor.eraseColor(mMosaicColor);
			}
			return bmColor;
		case GRID:
		default:
			if (bmGrid == null) {
				bmGrid = makeGrid(bmBase, GRID_WIDTH);
			}
			return bmGrid;
		}
	}

	/**
	 * 格子马赛克：每个格子填上格内像素的平均色
	 */
	private static Bitmap makeGrid(Bitmap src, int size) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int gy = 0; gy < h; gy += size) {
			for (int gx = 0; gx < w; gx += size) {
				// Cells start at multiples of size, and the last row and column are clipped to the
				// image; a 40-pixel-wide image with size 16 gets cells 16, 16 and 8 wide, each
				// averaged over its own n.
				int ex = Math.min(gx + size, w);
				int ey = Math.min(gy + size, h);
				// Sums are long, and each channel, alpha included, is averaged on its own with
				// integer division rounding down.
				long a = 0, r = 0, g = 0, b = 0;
				int n = (ex - gx) * (ey - gy);
				for (int y = gy; y < ey; y++) {
					for (int x = gx; x < ex; x++) {
						int c = pixels[y * w + x];
						// The unsigned shift keeps alpha from going negative; the other channels
						// are masked to 8 bits.
						a += c >>> 24;
						r += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
					}
				}
				int color = Color.argb((int) (a / n), (int) (r / n), (int) (g / n), (int) (b / n));
				for (int y = gy; y < ey; y++) {
					for (int x = gx; x < ex; x++) {
						pixels[y * w + x] = color;
					}
				}
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * 模糊：横竖两遍均值模糊
	 */
	private static Bitmap makeBlur(Bitmap src, int radius) {
		// Rows are averaged into tmp, then columns of tmp back into in, so each result mixes a
		// neighbourhood of up to 2*radius+1 pixels per side.
		int w = src.getWidth();
		int h = src.getHeight();
		int[] in = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		boxBlur(in, tmp, w, h, radius, true);
		boxBlur(tmp, in, w, h, radius, false);
		return Bitmap.createBitmap(in, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * l*w+k walks along a row in the horizontal pass, and k*w+l walks down a column in the
	 * vertical pass.
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				// Near a border the window shrinks rather than repeating edge pixels; with radius
				// 8, i = 2 averages positions 0 to 10, so n = 11.
				int from = Math.max(0, i - radius);
				int to = Math.min(len - 1, i + radius);
				long a = 0, r = 0, g = 0, b = 0;
				for (int k = from; k <= to; k++) {
					int c = horizontal ? in[l * w + k] : in[k * w + l];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				int n = to - from + 1;
				int color = Color.argb((int) (a / n), (int) (r / n), (int) (g / n), (int) (b / n));
				if (horizontal) {
					out[l * w + i] = color;
				} else {
					out[i * w + l] = color;
				}
			}
		}
	}
}
