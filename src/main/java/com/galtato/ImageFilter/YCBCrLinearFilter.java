package com.galtato.ImageFilter;

/**
 * YCbCr linear: each pixel is split into brightness Y and the colour differences Cb (blue) and
 * Cr (red), both -0.5..0.5. The Cr span is mapped linearly onto the given range, then the pixel is
 * put back together. A range moved up warms the picture towards red, a narrower one mutes reds
 * and greens.
 *
 * Parameters:
 * range - the new span of Cr (min, max).
 */
public class YCBCrLinearFilter implements IImageFilter
{
	/** A span of values from min to max. */
	public static class Range
	{
		public float min;
		public float max;

		public Range(float min, float max)
		{
			this.min = min;
			this.max = max;
		}
	}

	private Range range;

	public YCBCrLinearFilter(Range range)
	{
		this.range = range;
	}

	public Image process(Image imageIn)
	{
		for (int x = 0; x < imageIn.getWidth(); x++)
			for (int y = 0; y < imageIn.getHeight(); y++)
			{
				double r = imageIn.getRComponent(x, y) / 255.0;
				double g = imageIn.getGComponent(x, y) / 255.0;
				double b = imageIn.getBComponent(x, y) / 255.0;
				double Y = 0.299 * r + 0.587 * g + 0.114 * b;
				double cb = (b - Y) / 1.772;
				double cr = (r - Y) / 1.402;
				cr = range.min + (cr + 0.5) * (range.max - range.min);
				imageIn.setPixelColor(x, y, Function.FClamp0255(255 * (Y + 1.402 * cr)),
						Function.FClamp0255(255 * (Y - 0.344136 * cb - 0.714136 * cr)), Function.FClamp0255(255 * (Y + 1.772 * cb)));
			}
		return imageIn;
	}
}
