/*
 * Public-field row with no methods; type tells which of the three notice kinds the row is, and
 * every value, time included, stays text.
 */
package com.valvadex.wedoli.object;

/**
 * 评论通知（notifyListType type=comment 的一行）：type 为 topiccomment / topicreply / topiclaud，
 * topicid 与 topic 为话题编号和标题，created 为秒
 */
public class ObjCommentNotify {
	public String type;
	public String topicid;
	public String username;
	public String avatar;
	public String created;
	public String uid;
	public String notifyid;
	public String view;
	public String utype;
	public String topic;
}
