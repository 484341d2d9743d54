/*
 * Public text fields only; price and eventprice are separate keys, both kept as text.
 */
package com.valvadex.wedoli.object;

/**
 * 活动列表的一行（getEventList 的 data[]）。时间为秒级时间戳的字符串。
 */
public class ObjEvent {
	public String uid;
	public String logo;
	public String prov;
	public String title;
	public String price;
	public String address;
	public String ended;
	public String started;
	public String eventprice;
	public String eid;
	public String city;
}
