/*
 * Plain holder for one collected event's fields; each is a public string, with no checks or
 * conversion.
 */
package com.valvadex.wedoli.object;

/**
 * 我收藏的活动（getEventList filter=collect 的 data[]）。
 */
public class ObjCollectEvent {
	public String eid;
	public String logo;
	public String title;
	public String prov;
	public String city;
	public String started;
	public String ended;
	public String price;
}
