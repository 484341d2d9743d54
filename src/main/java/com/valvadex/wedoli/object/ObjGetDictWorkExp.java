/*
 * Holder with accessors for the three list columns; datescope holds both ends of the period in one
 * text, with no separate start and end fields.
 */
package com.valvadex.wedoli.object;

/**
 * 工作或教育经历列表的一行：id、单位（学校）、起止时间
 */
public class ObjGetDictWorkExp {
	private String id;
	private String company;
	private String datescope;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDatescope() {
		return datescope;
	}

	public void setDatescope(String datescope) {
		this.datescope = datescope;
	}
}
