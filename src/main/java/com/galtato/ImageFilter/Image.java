package com.galtato.ImageFilter;

import android.graphics.Bitmap;

/**
 * A picture for the filters: image is the original, destImage the working result. The filters read
 * the working pixels through the get*Component methods and write them with setPixelColor, which
 * changes destImage at once.
 */
public class Image implements Cloneable
{
	public Bitmap image;//原图
	public Bitmap destImage;//处理后的图
	private int width;
	private int height;
	private int[] colorArray;//destImage的像素

	public Image(Bitmap img)
	{
		image = img;
		if (img != null)
			resetImage();
	}

	/** Starts over: destImage becomes a fresh editable copy of the original. */
	public void resetImage()
	{
		destImage = image.copy(Bitmap.Config.ARGB_8888, true);
		width = destImage.getWidth();
		height = destImage.getHeight();
		colorArray = new int[width * height];
		destImage.getPixels(colorArray, 0, width, 0, 0, width, height);
	}

	public Bitmap getImage()
	{
		return image;
	}

	/** A copy of the working result. */
	public Bitmap getdestImage()
	{
		return destImage.copy(Bitmap.Config.ARGB_8888, true);
	}

	public Bitmap getdestImageWithoutCopy()
	{
		return destImage;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getRComponent(int x, int y)
	{
		return (colorArray[y * width + x] >> 16) & 0xFF;
	}

	public int getGComponent(int x, int y)
	{
		return (colorArray[y * width + x] >> 8) & 0xFF;
	}

	public int getBComponent(int x, int y)
	{
		return colorArray[y * width + x] & 0xFF;
	}

	/** Sets a pixel of the result; its alpha is kept. */
	public void setPixelColor(int x, int y, int r, int g, int b)
	{
		int i = y * width + x;
		colorArray[i] = (colorArray[i] & 0xFF000000) | (r << 16) | (g << 8) | b;
		destImage.setPixel(x, y, colorArray[i]);
	}

	/** A new Image with the same original and its own copy of the working result. */
	@Override
	public Image clone()
	{
		try
		{
			Image copy = (Image) super.clone();
			copy.destImage = destImage.copy(Bitmap.Config.ARGB_8888, true);
			copy.colorArray = colorArray.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
