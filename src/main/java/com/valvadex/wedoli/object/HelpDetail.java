/*
 * Public-field holder whose tags and commons lists start empty rather than null, so callers can
 * add to or loop over them without a null check unless someone reassigns them.
 */
package com.valvadex.wedoli.object;

import java.util.ArrayList;
import java.util.List;

public class HelpDetail {
	public String title;
	public String position;
	public String company;
	public String changed;
	public int uid;
	public String content;
	public String username;
	public int viewnum;
	public List<Tag> tags = new ArrayList<Tag>();
	public String url;
	public String imageurl;
	public String avator;
	public int comnum;
	public List<Common> commons = new ArrayList<Common>();
	public int isFollow;//是否已跟随 1为跟随，0为未跟随
	public int isAnswer;//是否已回答
}
