/*
 * Holder with accessors for all four fields; addNew is compared as text, so null or any value
 * other than "Y" does not mark the skill as new.
 */
package com.valvadex.wedoli.object;

/**
 * 简历上的一个IT技能：sid、stype、名称、addNew（"Y" 本页新加）
 */
public class ObjGetDictSkill {
	private String sid;
	private String name;
	private String stype;
	private String addNew;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStype() {
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getAddNew() {
		return addNew;
	}

	public void setAddNew(String addNew) {
		this.addNew = addNew;
	}
}
