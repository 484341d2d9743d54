package com.valvadex.wedoli.util;

import java.io.Serializable;

/**
 * 选中的一张本地图片：图片id、缩略图路径（可能为空）、原图路径、是否已选中。
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imageId;
	public String thumbnailPath;
	public String sourcePath;
	public boolean isSelected;
}
