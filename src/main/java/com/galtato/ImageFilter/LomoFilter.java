package com.galtato.ImageFilter;

/**
 * Lomo: the look of a cheap toy camera. Contrast and saturation are raised, and a vignette
 * (corners darker than the centre) is blended over the picture.
 *
 * Parameters:
 * mode - how the vignette is blended: 1 colour burn, 2 multiply, 3 overlay.
 */
public class LomoFilter implements IImageFilter
{
	private int mode;

	public LomoFilter(int mode)
	{
		this.mode = mode;
	}

	public Image process(Image imageIn)
	{
		int width = imageIn.getWidth();
		int height = imageIn.getHeight();
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
			{
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				// saturation: away from the grey of the pixel, then an S-curve for contrast
				double l = (r * 299 + g * 587 + b * 114) / 1000.0;
				imageIn.setPixelColor(x, y, curve(l + (r - l) * 1.3), curve(l + (g - l) * 1.3), curve(l + (b - l) * 1.3));
			}

		ImageBlender blender = new ImageBlender();
		Image vignette = imageIn.clone();
		double cx = (width - 1) / 2.0, cy = (height - 1) / 2.0;
		double far = Math.hypot(cx, cy) + 1;
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
			{
				double v = Math.hypot(x - cx, y - cy) / far;//0 中心, 1 角落
				v *= v;
				int level;
				switch (mode)
				{
					case 1:
						blender.Mode = ImageBlender.BlendMode.ColorBurn;
						level = Function.FClamp0255(255 * (1 - 0.55 * v));
						break;
					case 3:
						blender.Mode = ImageBlender.BlendMode.Overlay;
						level = Function.FClamp0255(150 - 140 * v);
						break;
					default:
						blender.Mode = ImageBlender.BlendMode.Multiply;
						level = Function.FClamp0255(255 * (1 - 0.8 * v));
						break;
				}
				vignette.setPixelColor(x, y, level, level, level);
			}
		return blender.Blend(imageIn, vignette);
	}

	private static int curve(double c)
	{
		double t = Math.max(0, Math.min(1, c / 255.0));
		return Function.FClamp0255(255 * t * t * (3 - 2 * t));
	}
}
