/*
 * Plain holder with accessors for all three fields; ctype is text, so the dictionary check is a
 * string comparison with "0", not a number test.
 */
package com.valvadex.wedoli.object;

/**
 * 简历上的一个证书或IT技能：cid、ctype（"0" 字典项，其余为自定义）、名称
 */
public class ObjGetDictCert {
	private String cid;
	private String name;
	private String ctype;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
}
