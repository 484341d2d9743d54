/*
 * Public text fields only; status and paystatus are separate string codes, so "2" means cancelled
 * in one and unpaid in the other.
 */
package com.valvadex.wedoli.object;

/**
 * 我报名的活动（getEventList filter=join 的 data[]）。status "2" 为已取消；paystatus "0" 免费、"1" 已付款、
 * "2" 未付款。orderid 用于打开订单详情。
 */
public class ObjJoinEvent {
	public String eid;
	public String orderid;
	public String logo;
	public String title;
	public String prov;
	public String city;
	public String started;
	public String ended;
	public String price;
	public String status;
	public String paystatus;
}
