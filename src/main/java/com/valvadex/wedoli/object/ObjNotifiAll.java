/*
 * Holds one notification in nineteen private String fields, each reachable only through its
 * get/set pair, which stores and returns values unchanged with no checks. Job, tag and help fields
 * sit side by side, and nothing here ties which ones are filled to the type value, so callers
 * should expect the fields nobody set to be null.
 */
package com.valvadex.wedoli.object;

public class ObjNotifiAll {

	/**
	 * Every field is a String, including view and type, so compare them with equals, not ==.
	 */
	private String content;
	private String notifyid;
	private String view;
	private String created;
	private String type;
	private String avatar;
	private String username;
	private String uid;
	private String jobposition;
	private String jobid;
	private String seetime;
	private String seeaddress;
	private String tagname;
	
	/**
	 * touid is a separate field from uid; setting one leaves the other untouched.
	 */
	private String touid;
	private String helptitle;
	private String helpid;
	private String answerid;	
	private String helpanswer;	
	private String laudanswer;


	/**
	 * The accessors below pair one to one with the fields, in a different order from the
	 * declarations; a new field needs its own pair, or it stays unreachable outside the class.
	 */
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getNotifyid() {
		return notifyid;
	}
	public void setNotifyid(String notifyid) {
		this.notifyid = notifyid;
	}
	public String getView() {
		return view;
	}
	public void setView(String view) {
		this.view = view;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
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
	public String getJobposition() {
		return jobposition;
	}
	public void setJobposition(String jobposition) {
		this.jobposition = jobposition;
	}
	public String getJobid() {
		return jobid;
	}
	public void setJobid(String jobid) {
		this.jobid = jobid;
	}
	public String getSeetime() {
		return seetime;
	}
	public void setSeetime(String seetime) {
		this.seetime = seetime;
	}
	public String getSeeaddress() {
		return seeaddress;
	}
	public void setSeeaddress(String seeaddress) {
		this.seeaddress = seeaddress;
	}
	public String getTagname() {
		return tagname;
	}
	public void setTagname(String tagname) {
		this.tagname = tagname;
	}
	public String getTouid() {
		return touid;
	}
	public void setTouid(String touid) {
		this.touid = touid;
	}
	public String getHelptitle() {
		return helptitle;
	}
	public void setHelptitle(String helptitle) {
		this.helptitle = helptitle;
	}
	public String getHelpid() {
		return helpid;
	}
	public void setHelpid(String helpid) {
		this.helpid = helpid;
	}
	public String getAnswerid() {
		return answerid;
	}
	public void setAnswerid(String answerid) {
		this.answerid = answerid;
	}
	public String getHelpanswer() {
		return helpanswer;
	}
	public void setHelpanswer(String helpanswer) {
		this.helpanswer = helpanswer;
	}
	public String getLaudanswer() {
		return laudanswer;
	}
	public void setLaudanswer(String laudanswer) {
		this.laudanswer = laudanswer;
	}
	
	


	
	

}
