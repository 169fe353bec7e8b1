package com.galtato.ImageFilter;

/** A filter works on an Image and returns the Image that holds its result. */
public interface IImageFilter
{
	Image process(Image imageIn);

	/** Helpers shared by the filters. */
	class Function
	{
		/** Keeps t within tLow..tHigh. */
		public static int FClamp(int t, int tLow, int tHigh)
		{
			if (t < tLow)
				return tLow;
			if (t > tHigh)
				return tHigh;
			return t;
		}

		/** Rounds d to the nearest level and keeps it within 0..255. */
		public static int FClamp0255(double d)
		{
			return FClamp((int) Math.floor(d + 0.5), 0, 255);
		}
	}
}
