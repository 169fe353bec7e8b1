/*
 * Makes a grey copy of a bitmap by drawing it through a colour matrix with saturation 0 onto a new
 * ARGB_8888 bitmap of the same size. The source bitmap is only read, and the caller gets the new
 * bitmap.
 */
package com.galtato.studio.imagedeal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/** Bitmap helpers. */
public class ImageUtil
{
	/** A new grey copy of the bitmap (colour saturation 0). */
	public static Bitmap toGrayscale(Bitmap bmpOriginal)
	{
		Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}
}
