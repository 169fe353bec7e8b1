package com.galtato.ImageFilter;

/**
 * Edge detection with a 3x3 kernel whose rows (or columns) are weighted K00, K01, K02
 * (1, 2, 1 gives Sobel). Edges come out dark on white, the stronger the darker; flat areas white.
 *
 * Parameters:
 * K00, K01, K02 - the kernel weights.
 * Threshold - the gradient (0..1 of the largest possible) below which a pixel counts as flat.
 * DoGrayConversion - true finds the edges of the brightness (grey result), false those of each channel.
 */
public class ParamEdgeDetectFilter implements IImageFilter
{
	public float K00 = 1.0f;
	public float K01 = 2.0f;
	public float K02 = 1.0f;
	public float Threshold = 0.25f;
	public boolean DoGrayConversion = true;

	public Image process(Image imageIn)
	{
		int width = imageIn.getWidth();
		int height = imageIn.getHeight();
		// the kernel reads the pixels as they were before this filter
		int[][][] src = new int[3][width][height];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
			{
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);
				if (DoGrayConversion)
					r = g = b = (r * 299 + g * 587 + b * 114) / 1000;
				src[0][x][y] = r;
				src[1][x][y] = g;
				src[2][x][y] = b;
			}

		double max = 255.0 * (Math.abs(K00) + Math.abs(K01) + Math.abs(K02));
		int[] out = new int[3];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
			{
				int x0 = Math.max(x - 1, 0), x2 = Math.min(x + 1, width - 1);
				int y0 = Math.max(y - 1, 0), y2 = Math.min(y + 1, height - 1);
				for (int c = 0; c < 3; c++)
				{
					int[][] p = src[c];
					double gx = K00 * (p[x2][y0] - p[x0][y0]) + K01 * (p[x2][y] - p[x0][y]) + K02 * (p[x2][y2] - p[x0][y2]);
					double gy = K00 * (p[x0][y2] - p[x0][y0]) + K01 * (p[x][y2] - p[x][y0]) + K02 * (p[x2][y2] - p[x2][y0]);
					double mag = Math.sqrt(gx * gx + gy * gy) / max;
					out[c] = mag > Threshold ? Function.FClamp0255(255.0 * (1.0 - mag)) : 255;
				}
				imageIn.setPixelColor(x, y, out[0], out[1], out[2]);
			}
		return imageIn;
	}
}
