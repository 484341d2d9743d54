/*
 * Private fields behind accessors; every field has both a setter and a getter except username,
 * which can be set but not read back.
 */
package com.valvadex.wedoli.object;

/**
 * 一条用户反馈（getUserFeedBack 的一行）：uid "0" 为客服，descp 为内容，created 为秒
 */
public class ObjUserFeedBack {

	private String avatar;
	private String uid;
	private String username;
	private String descp;
	/**
	 * created stays text, so showing a time needs parsing first.
	 */
	private String created;

	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getDescp() {
		return descp;
	}
	public void setDescp(String descp) {
		this.descp = descp;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
}
