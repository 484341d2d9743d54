/*
 * Holds one member entry; each field is public and also has a get/set pair that only reads or
 * assigns it, so both routes see the same value. type and isfriend are int and start at 0, the
 * rest are String and start null.
 */
package com.valvadex.wedoli.object;

public class ObjCirclePerson {
	public String uid;
	public String pcid;
	public String username;
	public int type;
	public String avatar;
	public int isfriend;
	public String posspec;
	public String status;
	
	public String sex;
	
	public String compscho;
	
	
	public String getPcid() {
		return pcid;
	}
	public void setPcid(String pcid) {
		this.pcid = pcid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	
	public int getIsfriend() {
		return isfriend;
	}
	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}
	/**
	 * A second accessor pair for the same avatar field: after setAvator, getAvatar returns that
	 * value, and after setAvatar, getAvator does.
	 */
	public String getAvator() {
		return avatar;
	}
	public void setAvator(String avator) {
		
		this.avatar = avator;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getUid() {
		return uid;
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
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPosspec() {
		return posspec;
	}
	public void setPosspec(String posspec) {
		this.posspec = posspec;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
   

}
