/*
 * Plain holder of one reply's String fields, with no accessors or logic.
 */
package com.valvadex.wedoli.object;

public class ObjTopicCommentReply {
	public String uid;
	public String compscho;
	public String avatar;
	public String posspec;
	public String content;
	public String username;
	public String created;
	public String type;
}
