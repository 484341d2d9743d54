/*
 * Mutable holder for one profile experience, with a getter and a setter per field and no logic;
 * values are stored exactly as given, so any check on dates or counts is left to the caller.
 */
package com.valvadex.wedoli.object;

/**
 * 档案中的一段经历（工作或教育）：时间、单位、职位、描述、评价数
 */
public class ObjPersonalwork {
	/**
	 * Start and end are split into separate year and month strings rather than one date, so
	 * ordering or a duration needs both parts parsed together.
	 */
	private String endyear;
	private String startyear;
	private String startmonth;
	private String endmonth;
	private String company;
	private String position;
	private String content;
	/**
	 * iscomment is an int while the comment count comnum is text, so the two are read and compared
	 * differently.
	 */
	private int iscomment;
	private String comnum;
	private String weid;
	private String type;

	public String getEndyear() {
		return endyear;
	}

	public void setEndyear(String endyear) {
		this.endyear = endyear;
	}

	public String getStartyear() {
		return startyear;
	}

	public void setStartyear(String startyear) {
		this.startyear = startyear;
	}

	public String getStartmonth() {
		return startmonth;
	}

	public void setStartmonth(String startmonth) {
		this.startmonth = startmonth;
	}

	public String getEndmonth() {
		return endmonth;
	}

	public void setEndmonth(String endmonth) {
		this.endmonth = endmonth;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIscomment() {
		return iscomment;
	}

	public void setIscomment(int iscomment) {
		this.iscomment = iscomment;
	}

	public String getComnum() {
		return comnum;
	}

	public void setComnum(String comnum) {
		this.comnum = comnum;
	}

	public String getWeid() {
		return weid;
	}

	public void setWeid(String weid) {
		this.weid = weid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
