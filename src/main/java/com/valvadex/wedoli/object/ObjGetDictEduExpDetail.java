/*
 * Getter-only holder: with no setters, values arrive only through Gson's reflection. The start and
 * graduation dates are split into year and month texts, schyear with schmonth and gradyear with
 * gradmonth, so a full date is built by joining each pair.
 */
package com.valvadex.wedoli.object;

/**
 * 一段教育经历的详情（Gson 按接口字段名填充）
 */
public class ObjGetDictEduExpDetail {
	private String school;
	private String specialty;
	private String edu;
	private String schyear;
	private String schmonth;
	private String gradyear;
	private String gradmonth;
	private String descp;
	private String identity;
	private String eduid;

	public String getSchool() {
		return school;
	}

	public String getSpecialty() {
		return specialty;
	}

	public String getEdu() {
		return edu;
	}

	public String getSchyear() {
		return schyear;
	}

	public String getSchmonth() {
		return schmonth;
	}

	public String getGradyear() {
		return gradyear;
	}

	public String getGradmonth() {
		return gradmonth;
	}

	public String getDescp() {
		return descp;
	}

	public String getIdentity() {
		return identity;
	}

	public String getEduid() {
		return eduid;
	}
}
