/*
 * Member row whose public fields are also wrapped by setters and some getters, so direct access
 * and accessors reach the same values. sortLetters sits beside the server fields and holds the
 * initial used to order members; until setSortLetters is called it is null, so any comparison over
 * it has to allow for that.
 */
package com.valvadex.wedoli.object;

/**
 * 圈子成员（getCircleManageMember 的 data[]）和按姓名拼音排序用的首字母
 */
public class ObjCircleManagerMember {
	public String cid;
	public String uid;
	public String compscho;
	public String avatar;
	public String posspec;
	public String created;
	public String username;
	/**
	 * sex is text here, unlike the int in the blacklist row, so it is compared as a string.
	 */
	public String sex;
	public String mid;
	public String redhot;
	public String status;
	public String sortLetters;

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCompscho() {
		return compscho;
	}

	public void setCompscho(String compscho) {
		this.compscho = compscho;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPosspec() {
		return posspec;
	}

	public void setPosspec(String posspec) {
		this.posspec = posspec;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setRedhot(String redhot) {
		this.redhot = redhot;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
