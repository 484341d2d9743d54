/*
 * Public text fields and no methods; a missing key leaves its field null.
 */
package com.valvadex.wedoli.object;

/**
 * 活动相册中的一张照片（getEventPhotoList 的 data[]）。
 */
public class ObjEventPhoto {
	public String created;
	public String eid;
	public String pid;
	public String thumb;
	public String uid;
}
