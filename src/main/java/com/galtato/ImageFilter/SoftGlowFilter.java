package com.galtato.ImageFilter;

/**
 * Soft glow: a blurred copy of the picture is laid over it in screen mode, so the bright parts
 * spread a soft light over their surroundings.
 *
 * Parameters:
 * radius - blur radius of the glow in pixels; below 1 it is a fortieth of the shorter side.
 * brightness - added to the glow (-1..1, 0 leaves it).
 * contrast - contrast of the glow (0 leaves it, above 0 more).
 */
public class SoftGlowFilter implements IImageFilter
{
	private int radius;
	private float brightness;
	private float contrast;

	public SoftGlowFilter(int radius, float brightness, float contrast)
	{
		this.radius = radius;
		this.brightness = brightness;
		this.contrast = contrast;
	}

	public Image process(Image imageIn)
	{
		int width = imageIn.getWidth();
		int height = imageIn.getHeight();
		int rad = radius >= 1 ? radius : Math.max(1, Math.min(width, height) / 40);
		int[][] glow = new int[3][width * height];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
			{
				glow[0][y * width + x] = imageIn.getRComponent(x, y);
				glow[1][y * width + x] = imageIn.getGComponent(x, y);
				glow[2][y * width + x] = imageIn.getBComponent(x, y);
			}
		// two box blurs in each direction come close to a gaussian
		for (int c = 0; c < 3; c++)
			for (int pass = 0; pass < 2; pass++)
			{
				boxBlur(glow[c], width, height, rad, 1, width);
				boxBlur(glow[c], height, width, rad, width, 1);
			}

		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
			{
				int i = y * width + x;
				int[] rgb = {imageIn.getRComponent(x, y), imageIn.getGComponent(x, y), imageIn.getBComponent(x, y)};
				for (int c = 0; c < 3; c++)
				{
					double gl = (glow[c][i] + brightness * 255 - 128) * (1 + contrast) + 128;
					gl = Math.max(0, Math.min(255, gl));
					double screen = 255 - (255 - rgb[c]) * (255 - gl) / 255;
					rgb[c] = Function.FClamp0255((rgb[c] + screen) / 2);
				}
				imageIn.setPixelColor(x, y, rgb[0], rgb[1], rgb[2]);
			}
		return imageIn;
	}

	/** Averages each run of len values (step apart) over 2*rad+1 neighbours; lines are stride apart. */
	private static void boxBlur(int[] a, int len, int lines, int rad, int step, int stride)
	{
		int[] line = new int[len];
		for (int n = 0; n < lines; n++)
		{
			int start = n * stride;
			for (int i = 0; i < len; i++)
				line[i] = a[start + i * step];
			int sum = 0;
			for (int i = -rad - 1; i < rad; i++)
				sum += line[Math.max(0, Math.min(len - 1, i))];
			for (int i = 0; i < len; i++)
			{
				sum += line[Math.min(len - 1, i + rad)] - line[Math.max(0, i - rad - 1)];
				a[start + i * step] = sum / (2 * rad + 1);
			}
		}
	}
}
