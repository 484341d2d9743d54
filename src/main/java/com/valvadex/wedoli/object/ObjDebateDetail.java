/*
 * Public-field holder in which discuss nests an ObjDebateDiscuss that stays null until a caller
 * assigns one, so check it before reading its fields.
 */
package com.valvadex.wedoli.object;

public class ObjDebateDetail {
	public String avatar;
	public String viewnum;
	public String istop;
	public String utype;
	public String title;
	public String name;
	public String created;
	public String type;
	public String posspec;
	public String compscho;
	public String tid;
	public String laudnum;
	public String replynum;
	public String uid;
	public String username;
	public String cid;
	public int isfollow;
	public int islaud;
	public int ismember;
	 public ObjDebateDiscuss discuss;
	

	
	

}
