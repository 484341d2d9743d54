/*
 * Comment holder with private fields behind accessors; comid and uid have setters only, and every
 * value, the credit and the anonymity flag included, is text.
 */
package com.valvadex.wedoli.object;

/**
 * 对一段经历的评价：评价人、关系、认可度（credit）、内容、时间（秒）、是否匿名
 */
public class ObjComment {
	private String anony;
	private String username;
	/**
	 * The spelling releation carries into getReleation and setReleation, so renaming the field
	 * means renaming both accessors.
	 */
	private String releation;
	private String created;
	private String content;
	/**
	 * credit is text, so a numeric degree of endorsement has to be parsed before any comparison.
	 */
	private String credit;
	private String avatar;
	private String comid;
	private String uid;

	public String getAnony() {
		return anony;
	}

	public void setAnony(String anony) {
		this.anony = anony;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getReleation() {
		return releation;
	}

	public void setReleation(String releation) {
		this.releation = releation;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setComid(String comid) {
		this.comid = comid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
