/*
 * Profile holder that mixes private fields behind accessors with four public count fields that are
 * read directly. Both lists start empty and are replaced by reference through their setters;
 * credit and emplauth have setters only. isfriend is an int, so an absent key reads as 0.
 */
package com.valvadex.wedoli.object;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人档案：基本资料、是否好友、个人标签和经历
 */
public class ObjPersonDetail {
	private String avatar;
	private String username;
	private String position;
	private String company;
	private String phone;
	private String email;
	private String qq;
	/**
	 * Starts empty, so getPersonaltagList returns a list unless a setter or the response has put
	 * null here.
	 */
	private List<ObjPersonaltag> personaltagList = new ArrayList<ObjPersonaltag>();
	private String url;
	private int isfriend;
	/**
	 * Also starts empty and is returned as the same object, so callers that change it change this
	 * profile.
	 */
	private List<ObjPersonalwork> personalworkList = new ArrayList<ObjPersonalwork>();
	/**
	 * Write-only here: no getter returns credit or emplauth.
	 */
	private String credit;
	private String emplauth;
	/**
	 * 我的求职计数（"我的"页面）：不合适、待面试、被查看、已投递
	 */
	public String jobnonum;
	/**
	 * All four counts are public text fields with no accessors, null when their key is missing.
	 */
	public String jobnoticenum;
	public String jobreadnum;
	public String jobsuccnum;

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

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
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

	public List<ObjPersonaltag> getPersonaltagList() {
		return personaltagList;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setPersonaltagList(List<ObjPersonaltag> personaltagList) {
		this.personaltagList = personaltagList;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}

	public List<ObjPersonalwork> getPersonalworkList() {
		return personalworkList;
	}

	public void setPersonalworkList(List<ObjPersonalwork> personalworkList) {
		this.personalworkList = personalworkList;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public void setEmplauth(String emplauth) {
		this.emplauth = emplauth;
	}
}
