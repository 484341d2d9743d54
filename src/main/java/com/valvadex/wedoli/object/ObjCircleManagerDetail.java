/*
 * Public-field holder with every ObjCircleDetail field plus tag, tagid, typeid and joinway; it
 * does not extend ObjCircleDetail, so converting between them means copying fields one by one.
 */
package com.valvadex.wedoli.object;

public class ObjCircleManagerDetail {
	
	public String name;
	public String logo;
	public String content;
	public String owner;
	public String tag;
	public String topicnum;
	
	public String uid;
	public String cid;
	public String typeid;
	public String membnum;

	public String newtopicnum;
	public int ismember;
	public int ismanager;
	public String tagid;
	public String joinway;

}
