/*
 * Holds one image directory: its path, the path of its first image, a count, and a name derived
 * from the path.
 */
package com.galtato.bean;

/**
 * 一个图片目录：路径、封面（第一张图片）和图片数
 */
public class ImageFloder {
	private String dir;
	private String firstImagePath;
	private String name;
	private int count;

	public String getDir() {
		return dir;
	}

	/**
	 * dir must not be null; a path without a slash becomes the whole name, and one ending in a
	 * slash gives an empty name.
	 */
	public void setDir(String dir) {
		this.dir = dir;
		// 目录名取路径的最后一段
		this.name = dir.substring(dir.lastIndexOf("/") + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
