/*
 * Invite-list entry whose public fields are also wrapped by getters and setters; ischoose holds
 * the tick in the list and starts false, and sortLetters starts null until it is set.
 */
package com.valvadex.wedoli.object;

/**
 * 可邀请的关注人：是否选中、uid、头像、用户名和排序字母
 */
public class ObjFollow {
	public boolean ischoose;
	public String uid;
	public String avatar;
	public String username;
	public String sortLetters;

	public boolean isIschoose() {
		return ischoose;
	}

	public void setIschoose(boolean ischoose) {
		this.ischoose = ischoose;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
