package com.galtato.studio.imagedeal;

/** The filter effects of the filter screen, one shared instance. */
public class ImageFilter
{
	private static ImageFilter instance;

	private ImageFilter()
	{
	}

	public static synchronized ImageFilter getInstance()
	{
		if (instance == null)
			instance = new ImageFilter();
		return instance;
	}
}
