/*
 * Serializable holder for one image file name, so it can be passed between screens.
 */
package com.galtato.bean;

import java.io.Serializable;

/**
 * 编辑界面间传递的图片信息：uri 为应用私有目录中工作图片的文件名
 */
public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uri;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
