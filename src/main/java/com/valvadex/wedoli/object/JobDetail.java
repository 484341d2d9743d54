/*
 * Read-only holder for a job's detail: Gson writes the private fields by reflection, and readers
 * use the getters, since there are no setters. Only the wages are numbers; the times, status,
 * amount and head count stay text, so any arithmetic or comparison on them needs parsing first.
 */
package com.valvadex.wedoli.object;

import java.util.ArrayList;
import java.util.List;

/**
 * 职位详情：getJobDetail 返回的 data，由 Gson 按字段名解析（字段名即 JSON 的键）。
 * published、ended 为秒级时间戳的文本；astatus 为状态码文本，详情页在 0、2、3 以外显示悬赏金额 amount。
 */
public class JobDetail {
	private String avatar;
	private String company;
	private String position;
	/**
	 * The wages are plain ints, so a missing key reads as 0.
	 */
	private int wagemin;
	private int wagemax;
	private String astatus;
	private String amount;
	private String published;
	private String ended;
	private String neednum;
	private String jobtype;
	private String workexp;
	private String edu;
	private String descp;
	private String address;
	private String city;
	private String url;
	/**
	 * Starts as an empty list, so when the response has no taglist key, getTaglist still returns a
	 * list rather than null.
	 */
	private List<JobDetailTagList> taglist = new ArrayList<JobDetailTagList>();
	/**
	 * Both flags read false when their keys are missing.
	 */
	private boolean isapply;
	private boolean iscolloect;

	public String getAvatar() {
		return avatar;
	}

	public String getCompany() {
		return company;
	}

	public String getPosition() {
		return position;
	}

	public int getWagemin() {
		return wagemin;
	}

	public int getWagemax() {
		return wagemax;
	}

	public String getAstatus() {
		return astatus;
	}

	public String getAmount() {
		return amount;
	}

	public String getPublished() {
		return published;
	}

	public String getEnded() {
		return ended;
	}

	public String getNeednum() {
		return neednum;
	}

	public String getJobtype() {
		return jobtype;
	}

	public String getWorkexp() {
		return workexp;
	}

	public String getEdu() {
		return edu;
	}

	public String getDescp() {
		return descp;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getUrl() {
		return url;
	}

	public List<JobDetailTagList> getTaglist() {
		return taglist;
	}

	public boolean isIsapply() {
		return isapply;
	}

	/** 是否已收藏（键名 iscolloect 即接口的拼写） */
	public boolean isIscolloect() {
		return iscolloect;
	}
}
