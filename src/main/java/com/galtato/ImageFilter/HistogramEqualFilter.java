package com.galtato.ImageFilter;

/**
 * Histogram equalization: the brightness levels are spread so that each takes an equal share of
 * the pixels. Each pixel's channels move by the change of its brightness, so hues stay.
 *
 * Parameters:
 * ContrastIntensity - how much of the change is applied (0 none, 1 all).
 */
public class HistogramEqualFilter implements IImageFilter
{
	public float ContrastIntensity = 1.0f;

	public Image process(Image imageIn)
	{
		int width = imageIn.getWidth();
		int height = imageIn.getHeight();
		int[] hist = new int[256];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				hist[lum(imageIn, x, y)]++;

		// the cumulative share of each level gives its new level
		int total = width * height;
		int first = 0;
		while (first < 255 && hist[first] == 0)
			first++;
		int[] map = new int[256];
		int sum = 0;
		for (int i = 0; i < 256; i++)
		{
			sum += hist[i];
			if (total > hist[first])
				map[i] = Function.FClamp0255(255.0 * (sum - hist[first]) / (total - hist[first]));
			else
				map[i] = i;//只有一个亮度级
		}

		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
			{
				int l = lum(imageIn, x, y);
				double delta = (map[l] - l) * ContrastIntensity;
				imageIn.setPixelColor(x, y,
						Function.FClamp0255(imageIn.getRComponent(x, y) + delta),
						Function.FClamp0255(imageIn.getGComponent(x, y) + delta),
						Function.FClamp0255(imageIn.getBComponent(x, y) + delta));
			}
		return imageIn;
	}

	private static int lum(Image img, int x, int y)
	{
		return (img.getRComponent(x, y) * 299 + img.getGComponent(x, y) * 587 + img.getBComponent(x, y) * 114) / 1000;
	}
}
