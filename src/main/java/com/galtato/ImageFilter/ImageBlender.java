package com.galtato.ImageFilter;

/**
 * Blends a layer onto a base picture, pixel by pixel, with a blend mode. Both must be the same size.
 *
 * Parameters:
 * Mode - the blend mode.
 */
public class ImageBlender
{
	public enum BlendMode
	{
		/** base * layer: the layer darkens, white leaves the base as is. */
		Multiply,
		/** darkens the base by the layer's darkness, raising contrast; white leaves it as is. */
		ColorBurn,
		/** multiply in the base's shadows, screen in its highlights; grey 128 leaves it as is. */
		Overlay
	}

	public BlendMode Mode = BlendMode.Multiply;

	/** Writes the blend into layer and returns it; base is left as it was. */
	public Image Blend(Image base, Image layer)
	{
		for (int x = 0; x < base.getWidth(); x++)
			for (int y = 0; y < base.getHeight(); y++)
				layer.setPixelColor(x, y,
						blend(base.getRComponent(x, y), layer.getRComponent(x, y)),
						blend(base.getGComponent(x, y), layer.getGComponent(x, y)),
						blend(base.getBComponent(x, y), layer.getBComponent(x, y)));
		return layer;
	}

	private int blend(int a, int b)
	{
		switch (Mode)
		{
			case ColorBurn:
				if (b == 0)
					return 0;
				return IImageFilter.Function.FClamp(255 - (255 - a) * 255 / b, 0, 255);
			case Overlay:
				if (a < 128)
					return 2 * a * b / 255;
				return 255 - 2 * (255 - a) * (255 - b) / 255;
			default:
				return a * b / 255;
		}
	}
}
