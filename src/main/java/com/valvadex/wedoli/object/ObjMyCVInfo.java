/*
 * Resume holder with accessors for every field: the base details are text, and each of the five
 * lists holds entries that carry only a name. Places appear twice, once as names (curprov,
 * curcity, bprov, bcity) and once as ids (curprovid, curcityid, bprovid, bcityid). The birth date
 * is split across byear, bmonth and bday. The nested entry classes have only a getter, so their
 * names come from deserialization, never from code here.
 */
package com.valvadex.wedoli.object;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的简历：基本资料和工作、教育、IT技能、证书、语言五个列表（Gson 填充）
 */
public class ObjMyCVInfo {
	private String realname;
	private String avatar;
	private String gender;
	private String byear;
	private String bmonth;
	private String bday;
	private String curprov;
	private String curcity;
	private String bprov;
	private String bcity;
	/**
	 * workexp is text like the rest, so any count of years must be parsed.
	 */
	private String workexp;
	private String phone;
	private String email;
	private String qq;
	/**
	 * Each list starts empty, so with Gson's usual construction a missing key still leaves a
	 * non-null list; a setter can replace it, even with null.
	 */
	private List<Worklist> worklist = new ArrayList<Worklist>();
	private List<Edulist> edulist = new ArrayList<Edulist>();
	private List<ITlist> itlist = new ArrayList<ITlist>();
	private List<Certlist> certlist = new ArrayList<Certlist>();
	private List<Langlist> langlist = new ArrayList<Langlist>();
	/**
	 * Id forms of the current and b places, kept as text next to the name fields above.
	 */
	private String curprovid;
	private String bprovid;
	private String curcityid;
	private String bcityid;

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getByear() {
		return byear;
	}

	public void setByear(String byear) {
		this.byear = byear;
	}

	public String getBmonth() {
		return bmonth;
	}

	public void setBmonth(String bmonth) {
		this.bmonth = bmonth;
	}

	public String getBday() {
		return bday;
	}

	public void setBday(String bday) {
		this.bday = bday;
	}

	public String getCurprov() {
		return curprov;
	}

	public void setCurprov(String curprov) {
		this.curprov = curprov;
	}

	public String getCurcity() {
		return curcity;
	}

	public void setCurcity(String curcity) {
		this.curcity = curcity;
	}

	public String getBprov() {
		return bprov;
	}

	public void setBprov(String bprov) {
		this.bprov = bprov;
	}

	public String getBcity() {
		return bcity;
	}

	public void setBcity(String bcity) {
		this.bcity = bcity;
	}

	public String getWorkexp() {
		return workexp;
	}

	public void setWorkexp(String workexp) {
		this.workexp = workexp;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public List<Worklist> getWorklist() {
		return worklist;
	}

	/**
	 * Each list setter stores the caller's list itself rather than a copy, so later changes
	 * through the caller's reference show up here as well.
	 */
	public void setWorklist(List<Worklist> worklist) {
		this.worklist = worklist;
	}

	public List<Edulist> getEdulist() {
		return edulist;
	}

	public void setEdulist(List<Edulist> edulist) {
		this.edulist = edulist;
	}

	public List<ITlist> getItlist() {
		return itlist;
	}

	public void setItlist(List<ITlist> itlist) {
		this.itlist = itlist;
	}

	public List<Certlist> getCertlist() {
		return certlist;
	}

	public void setCertlist(List<Certlist> certlist) {
		this.certlist = certlist;
	}

	public List<Langlist> getLanglist() {
		return langlist;
	}

	public void setLanglist(List<Langlist> langlist) {
		this.langlist = langlist;
	}

	public String getCurprovid() {
		return curprovid;
	}

	public void setCurprovid(String curprovid) {
		this.curprovid = curprovid;
	}

	public String getBprovid() {
		return bprovid;
	}

	public void setBprovid(String bprovid) {
		this.bprovid = bprovid;
	}

	public String getCurcityid() {
		return curcityid;
	}

	public void setCurcityid(String curcityid) {
		this.curcityid = curcityid;
	}

	public String getBcityid() {
		return bcityid;
	}

	public void setBcityid(String bcityid) {
		this.bcityid = bcityid;
	}

	/**
	 * Entry types are static, so Gson can create them without an enclosing ObjMyCVInfo; each holds
	 * just a name.
	 */
	public static class Worklist {
		private String name;

		public String getName() {
			return name;
		}
	}

	/**
	 * Education entry: a name that is set only by deserialization.
	 */
	public static class Edulist {
		private String name;

		public String getName() {
			return name;
		}
	}

	/**
	 * IT skill entry with only a readable name.
	 */
	public static class ITlist {
		private String name;

		public String getName() {
			return name;
		}
	}

	/**
	 * Certificate entry with only a readable name.
	 */
	public static class Certlist {
		private String name;

		public String getName() {
			return name;
		}
	}

	/**
	 * Language entry with only a readable name.
	 */
	public static class Langlist {
		private String name;

		public String getName() {
			return name;
		}
	}
}
