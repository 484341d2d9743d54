/*
 * Holds the tag notice; uid has a setter but no getter, so only tagname and username can be read
 * back through methods.
 */
package com.valvadex.wedoli.object;

/**
 * 新标签通知详情（notifyTagDetail 的 data）：标签名、贴标签人的 uid 和用户名
 */
public class ObjNotifyAddSkillDetail {

	private String tagname;
	private String uid;
	private String username;

	public String getTagname() {
		return tagname;
	}
	public void setTagname(String tagname) {
		this.tagname = tagname;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
