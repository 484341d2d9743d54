/*
 * Public-field holder for one job entry, with no methods.
 */
package com.valvadex.wedoli.object;

public class Job {
	public int jid;
	public int cid;
	public String company;
	public String companyen;
	public String position;
	/**
	 * Stored as a String, so compare it with equals("0") and the like, not == or numeric tests.
	 */
	public String astatus;//职位状态 0为有效 1为过期 2为下架
	public String prov;
	public String city;
	public int type;
	public String typename;
	/**
	 * Independent of wagemin and wagemax; nothing here keeps the text and the two ints in step.
	 */
	public String wage;//工资待遇
	public int wagemin;
	public int wagemax;
	public String published;
	public String trade;
	public String workexp;//工作经验
	public String edu;//学历要求
	public String amount;//需求人数
	public String avatar;
	public int uid;
}
