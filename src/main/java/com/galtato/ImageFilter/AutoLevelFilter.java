package com.galtato.ImageFilter;

/**
 * Auto levels: each channel is stretched so that its darkest level becomes 0 and its brightest
 * 255. The darkest and brightest 0.5% of the pixels of a channel are left out when finding them.
 *
 * Parameters:
 * Intensity - how much of the stretch is applied (0 none, 1 all).
 */
public class AutoLevelFilter implements IImageFilter
{
	public float Intensity = 1.0f;

	public Image process(Image imageIn)
	{
		int width = imageIn.getWidth();
		int height = imageIn.getHeight();
		int[][] hist = new int[3][256];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
			{
				hist[0][imageIn.getRComponent(x, y)]++;
				hist[1][imageIn.getGComponent(x, y)]++;
				hist[2][imageIn.getBComponent(x, y)]++;
			}

		int clip = width * height / 200;
		int[][] map = new int[3][256];
		for (int c = 0; c < 3; c++)
		{
			int low = 0, high = 255, n = 0;
			while (low < 255 && (n += hist[c][low]) <= clip)
				low++;
			n = 0;
			while (high > 0 && (n += hist[c][high]) <= clip)
				high--;
			for (int i = 0; i < 256; i++)
			{
				double level = i;
				if (high > low)
					level = (i - low) * 255.0 / (high - low);
				map[c][i] = Function.FClamp0255(i + (level - i) * Intensity);
			}
		}

		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				imageIn.setPixelColor(x, y, map[0][imageIn.getRComponent(x, y)],
						map[1][imageIn.getGComponent(x, y)], map[2][imageIn.getBComponent(x, y)]);
		return imageIn;
	}
}
