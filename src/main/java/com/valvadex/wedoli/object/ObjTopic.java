/*
 * Plain public fields; the counts stay text, while islaud is an int.
 */
package com.valvadex.wedoli.object;

import java.util.ArrayList;

/**
 * 话题：列表行和话题详情共用；name 是所在圈子的名称，created 是秒数；
 * 两个图片列表一一对应（缩略图、原图），初始为空列表。
 */
public class ObjTopic {
	public String tid;
	public String uid;
	public String title;
	public String type;
	public String cid;
	public String summary;
	public String content;
	public String viewnum;
	public String laudnum;
	public String replynum;
	public String created;
	public String name;
	public String avatar;
	public String username;
	public String compscho;
	public String posspec;
	public int islaud;
	/**
	 * Both lists are public and mutable, so anyone holding the topic can add to them; they have to
	 * be filled together to keep their pairing.
	 */
	public ArrayList<String> thumbimgurllist = new ArrayList<String>();
	public ArrayList<String> origimgurllist = new ArrayList<String>();
}
