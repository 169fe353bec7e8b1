/*
 * Loads the native library "ImageStudio" when the class is first used. Each method takes a pixel
 * array with its width and height and returns an int array.
 */
package com.galtato.studio;

public class JniImageFilterUtils {

	static {
		System.loadLibrary("ImageStudio");
	}

	public native int[] BlackWhiteFilter(int[] data, int w, int h);

	public native int[] InvertFilter(int[] data, int w, int h);

	public native int[] FeatherFilter(int[] data, int w, int h);

	public native int[] Nostalgia(int[] data, int w, int h);

	public native int[] MoltenFilter(int[] data, int w, int h);

	public native int[] ComicFilter(int[] data, int w, int h);

}
