/*
 * Holds one education entry of a profile as plain fields exposed through getters only; there are
 * no setters, so nothing here changes a value once the object exists.
 */
package com.valvadex.wedoli.object;

/**
 * 档案中的一段教育经历：时间、学校、专业、描述、评价数
 */
public class ObjPersonalEdu {
	private String type;
	private String comnum;
	private String school;
	private String content;
	private String endmonth;
	private String endyear;
	private String specialty;
	private String startmonth;
	private String startyear;
	private String weid;
	/**
	 * iscomment is the only number field; the comment count comnum is kept as text, like the
	 * dates.
	 */
	private int iscomment;

	public String getType() {
		return type;
	}

	public String getComnum() {
		return comnum;
	}

	public String getSchool() {
		return school;
	}

	public String getContent() {
		return content;
	}

	public String getEndmonth() {
		return endmonth;
	}

	public String getEndyear() {
		return endyear;
	}

	public String getSpecialty() {
		return specialty;
	}

	public String getStartmonth() {
		return startmonth;
	}

	public String getStartyear() {
		return startyear;
	}

	public String getWeid() {
		return weid;
	}

	public int getIscomment() {
		return iscomment;
	}
}
