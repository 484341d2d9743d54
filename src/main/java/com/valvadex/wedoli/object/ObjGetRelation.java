/*
 * Public-field holder for one relation row; isfriend is the only int, so it defaults to 0, and the
 * other nineteen fields are String and default to null.
 */
package com.valvadex.wedoli.object;

public class ObjGetRelation {
	public String mobile;
	public String email;
	public String url;
	public String logo;
	public String tel;
	public String prov;
	public String city;
	public String sjname;
	public String scname;	
	
	public String name;
	public String eduid;
	public String workid;
	public String type;
	public String pcid;
	public String username;
	public String uid;
	public String logourl;
	public String identity;
	public String qq;
	/**
	 * 1 = 互为好友（getRelation 每行的 isfriend），否则 0
	 */
	public int isfriend;
	
	

}
