/*
 * Getter-only holder filled by Gson, in which each place and trade is kept twice: prov and city as
 * names beside provid and cityid, and tradeid beside tradefirid. There are no setters, so values
 * change only through deserialization.
 */
package com.valvadex.wedoli.object;

/**
 * 一段工作经历的详情（Gson 按接口字段名填充）
 */
public class ObjGetDictWorkExpDetail {
	private String company;
	private String position;
	private String joblevel;
	private String enddate;
	/**
	 * wyear with wmonth and lyear with lmonth are two year-month pairs kept as separate texts;
	 * enddate is a further text of its own.
	 */
	private String wyear;
	private String wmonth;
	private String lyear;
	private String lmonth;
	private String prov;
	private String city;
	private String tradeid;
	private String jobtype;
	private String descp;
	private String identity;
	private String provid;
	private String cityid;
	private String tradefirid;

	public String getCompany() {
		return company;
	}

	public String getPosition() {
		return position;
	}

	public String getJoblevel() {
		return joblevel;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getWyear() {
		return wyear;
	}

	public String getWmonth() {
		return wmonth;
	}

	public String getLyear() {
		return lyear;
	}

	public String getLmonth() {
		return lmonth;
	}

	public String getProv() {
		return prov;
	}

	public String getCity() {
		return city;
	}

	public String getTradeid() {
		return tradeid;
	}

	public String getJobtype() {
		return jobtype;
	}

	public String getDescp() {
		return descp;
	}

	public String getIdentity() {
		return identity;
	}

	public String getProvid() {
		return provid;
	}

	public String getCityid() {
		return cityid;
	}

	public String getTradefirid() {
		return tradefirid;
	}
}
