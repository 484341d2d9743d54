/*
 * Plain holder of the two paths of one picked picture; the thumbnail path may be empty.
 */
package com.valvadex.wedoli.util;

/**
 * 选中的一张本地图片：缩略图路径（可能为空）和原图路径。
 */
public class ImageItem {

	public String thumbnailPath;
	public String sourcePath;
}
