/*
 * Public-field holder in which every field is a String except the two int flags ismember and
 * ismanager.
 */
package com.valvadex.wedoli.object;

public class ObjCircleDetail {
	public String name;
	public String logo;
	public String content;
	public String topicnum;
	
	public String membnum;
	public String cid;
	public String uid;
	
	public String owner;
	public String newtopicnum;
	public int ismember;
	public int ismanager;
	
	

}
