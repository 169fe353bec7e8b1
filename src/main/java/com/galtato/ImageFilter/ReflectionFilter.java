package com.galtato.ImageFilter;

/**
 * Reflection: half of the picture shows the other half mirrored and a little darker, as in water.
 *
 * Parameters:
 * isHorizontal - true: the right half mirrors the left half; false: the lower half mirrors the upper half.
 */
public class ReflectionFilter implements IImageFilter
{
	private boolean isHorizontal;

	public ReflectionFilter(boolean isHorizontal)
	{
		this.isHorizontal = isHorizontal;
	}

	public Image process(Image imageIn)
	{
		int width = imageIn.getWidth();
		int height = imageIn.getHeight();
		// the mirrored half reads only the kept half, so the work can be done in place
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
			{
				int sx = x, sy = y;
				if (isHorizontal && x >= width / 2)
					sx = width - 1 - x;
				else if (!isHorizontal && y >= height / 2)
					sy = height - 1 - y;
				else
					continue;
				imageIn.setPixelColor(x, y, imageIn.getRComponent(sx, sy) * 3 / 4,
						imageIn.getGComponent(sx, sy) * 3 / 4, imageIn.getBComponent(sx, sy) * 3 / 4);
			}
		return imageIn;
	}
}
