/*
 * Plain holder of String fields, int flags, and a nested ObjVoteDeatil; vote stays null until
 * assigned.
 */
package com.valvadex.wedoli.object;

public class ObjTopicVoteDetail {
	public String tid;
	public String uid;
	public String utype;
	public String compscho;
	public String viewnum;
	public String type;
	public String replynum;
	public String avatar;
	public String posspec;
	public int isfollow;
	public String title;
	public int islaud;
	public int ismember;
	public String istop;
	public String username;
	public String name;
	public String cid;
	public String laudnum;
	public String created;
	public ObjVoteDeatil vote;
	
}
