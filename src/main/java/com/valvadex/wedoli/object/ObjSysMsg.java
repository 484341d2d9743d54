/*
 * Plain public text fields; which of them carry values depends on flag, so check flag before
 * reading tagname or the title, content, pic and url group.
 */
package com.valvadex.wedoli.object;

/**
 * 系统通知（notifyListType type=sysmsg 的一行）。flag：TAG = 有人给我贴了标签（tagname），
 * SYS = 系统消息（title、content、pic、url），INVITE = 邀请评价档案经历；created 为秒
 */
public class ObjSysMsg {
	public String uid;
	public String username;
	public String avatar;
	public String utype;
	public String tagname;
	public String created;
	public String notifyid;
	public String flag;
	public String content;
	public String title;
	public String pic;
	public String url;
}
