/*
 * Holds one comment record as public fields, most of which also have a getter and setter pair,
 * together with a list of ObjTopicCommentReply entries nested under it. Every value is a String
 * except the int islaud and the reply list, so the fields ending in num must be parsed before any
 * arithmetic. replynum has no accessor pair and is reachable only as a public field. There is no
 * logic beyond plain reads and writes, so callers may mix direct field access and accessors
 * freely.
 */
package com.valvadex.wedoli.object;

import java.util.ArrayList;

public class ObjTopicComment {
	public String tid;
	public String uid;
	public String compscho;
	public String comid;
	public String rusername;
	public String rcomid;
	public String pic;
	public String avatar;
	public String posspec;
	public String content;
	public String username;
	public String ruid;
	public String created;
	public String laudnum;
	public String type;
	public String agreenum;
	public String replynum;
	/**
	 * Unlike the String fields, which start null, this int reads 0 until something assigns it.
	 */
	public int islaud;
	/**
	 * Starts as an empty list, so replies can be appended or iterated without a null check unless
	 * a setter call stores null.
	 */
	public ArrayList<ObjTopicCommentReply> comment_reply_list=new ArrayList<ObjTopicCommentReply>();	
	
	public int getIslaud() {
		return islaud;
	}
	public void setIslaud(int islaud) {
		this.islaud = islaud;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAgreenum() {
		return agreenum;
	}
	public void setAgreenum(String agreenum) {
		this.agreenum = agreenum;
	}
	public ArrayList<ObjTopicCommentReply> getComment_reply_list() {
		return comment_reply_list;
	}
	public void setComment_reply_list(
			ArrayList<ObjTopicCommentReply> comment_reply_list) {
		// Stores the caller's list object itself, so later changes made through that reference
		// also show up here.
		this.comment_reply_list = comment_reply_list;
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
	public String getComid() {
		return comid;
	}
	public void setComid(String comid) {
		this.comid = comid;
	}
	public String getRusername() {
		return rusername;
	}
	public void setRusername(String rusername) {
		this.rusername = rusername;
	}
	public String getRcomid() {
		return rcomid;
	}
	public void setRcomid(String rcomid) {
		this.rcomid = rcomid;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getRuid() {
		return ruid;
	}
	public void setRuid(String ruid) {
		this.ruid = ruid;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getLaudnum() {
		return laudnum;
	}
	public void setLaudnum(String laudnum) {
		this.laudnum = laudnum;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}

	
	
}
