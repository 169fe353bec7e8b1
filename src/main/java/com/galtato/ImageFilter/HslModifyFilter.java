package com.galtato.ImageFilter;

/**
 * HSL hue shift: every pixel's hue turns by the given degrees on the colour wheel; its saturation
 * and lightness stay.
 *
 * Parameters:
 * hue - degrees to turn (positive: red towards yellow and green).
 */
public class HslModifyFilter implements IImageFilter
{
	private float hueDegrees;

	public HslModifyFilter(float hue)
	{
		hueDegrees = hue;
	}

	public Image process(Image imageIn)
	{
		for (int x = 0; x < imageIn.getWidth(); x++)
			for (int y = 0; y < imageIn.getHeight(); y++)
			{
				double r = imageIn.getRComponent(x, y) / 255.0;
				double g = imageIn.getGComponent(x, y) / 255.0;
				double b = imageIn.getBComponent(x, y) / 255.0;
				double max = Math.max(r, Math.max(g, b));
				double min = Math.min(r, Math.min(g, b));
				double l = (max + min) / 2;
				if (max == min)
					continue;//灰色没有色相
				double d = max - min;
				double s = l > 0.5 ? d / (2 - max - min) : d / (max + min);
				double h;
				if (max == r)
					h = (g - b) / d + (g < b ? 6 : 0);
				else if (max == g)
					h = (b - r) / d + 2;
				else
					h = (r - g) / d + 4;
				h = h / 6 + hueDegrees / 360.0;
				h -= Math.floor(h);

				double q = l < 0.5 ? l * (1 + s) : l + s - l * s;
				double p = 2 * l - q;
				imageIn.setPixelColor(x, y, Function.FClamp0255(255 * hueToRgb(p, q, h + 1.0 / 3)),
						Function.FClamp0255(255 * hueToRgb(p, q, h)), Function.FClamp0255(255 * hueToRgb(p, q, h - 1.0 / 3)));
			}
		return imageIn;
	}

	private static double hueToRgb(double p, double q, double t)
	{
		if (t < 0)
			t += 1;
		if (t > 1)
			t -= 1;
		if (t < 1.0 / 6)
			return p + (q - p) * 6 * t;
		if (t < 0.5)
			return q;
		if (t < 2.0 / 3)
			return p + (q - p) * (2.0 / 3 - t) * 6;
		return p;
	}
}
