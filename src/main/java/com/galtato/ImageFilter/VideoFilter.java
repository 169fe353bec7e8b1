package com.galtato.ImageFilter;

/**
 * Video: the picture as a screen shows it.
 *
 * Parameters:
 * type - 0 dark scan lines across, 1 dark lines down, 2 a grid of both,
 *        3 the red, green and blue stripes of a colour screen (each column keeps one colour bright).
 */
public class VideoFilter implements IImageFilter
{
	private int type;

	public VideoFilter(int type)
	{
		this.type = type;
	}

	public Image process(Image imageIn)
	{
		for (int x = 0; x < imageIn.getWidth(); x++)
			for (int y = 0; y < imageIn.getHeight(); y++)
			{
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				boolean dark = false;
				switch (type)
				{
					case 0:
						dark = y % 3 == 0;
						break;
					case 1:
						dark = x % 3 == 0;
						break;
					case 2:
						dark = y % 3 == 0 || x % 3 == 0;
						break;
					case 3:
						// the colour of this column stays, the other two fall to 40%
						int keep = x % 3;
						if (keep != 0)
							r = r * 2 / 5;
						if (keep != 1)
							g = g * 2 / 5;
						if (keep != 2)
							b = b * 2 / 5;
						break;
				}
				if (dark)
				{
					r /= 2;
					g /= 2;
					b /= 2;
				}
				imageIn.setPixelColor(x, y, r, g, b);
			}
		return imageIn;
	}
}
