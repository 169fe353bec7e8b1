package com.galtato.ImageFilter;

/**
 * Lens flare: a bright warm glow as if the sun stood in the upper left of the picture, with
 * coloured rings and discs along the line from it through the centre, as a camera lens shows them.
 * The light is added to the picture.
 */
public class LensFlareFilter implements IImageFilter
{
	// rings along the line, as a share of the way from the light through the centre (1 = centre):
	// place, radius and width (of the shorter side), strength, colour
	private static final double[][] RINGS = {
		{0.55, 0.05, 0.02, 0.35, 255, 160, 60},
		{1.00, 0.09, 0.015, 0.30, 120, 200, 255},
		{1.35, 0.04, 0.04, 0.35, 160, 255, 140},
		{1.80, 0.14, 0.02, 0.25, 255, 120, 200}
	};

	public Image process(Image imageIn)
	{
		int width = imageIn.getWidth();
		int height = imageIn.getHeight();
		double size = Math.min(width, height);
		double lx = width * 0.25, ly = height * 0.25;//光源
		double cx = width * 0.5, cy = height * 0.5;
		double glow = size * 0.18;

		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
			{
				double d = Math.hypot(x - lx, y - ly) / glow;
				double sun = Math.exp(-d * d) + 0.25 * Math.exp(-d * 0.8);
				double r = 255 * sun, g = 235 * sun, b = 190 * sun;
				for (double[] ring : RINGS)
				{
					double rx = lx + (cx - lx) * ring[0], ry = ly + (cy - ly) * ring[0];
					double e = (Math.hypot(x - rx, y - ry) - ring[1] * size) / (ring[2] * size);
					double k = ring[3] * Math.exp(-e * e);
					r += ring[4] * k;
					g += ring[5] * k;
					b += ring[6] * k;
				}
				imageIn.setPixelColor(x, y, Function.FClamp0255(imageIn.getRComponent(x, y) + r),
						Function.FClamp0255(imageIn.getGComponent(x, y) + g), Function.FClamp0255(imageIn.getBComponent(x, y) + b));
			}
		return imageIn;
	}
}
