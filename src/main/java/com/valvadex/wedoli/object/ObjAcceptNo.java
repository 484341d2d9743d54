/*
 * Public fields and no methods; every value, ids and time included, is text.
 */
package com.valvadex.wedoli.object;

/**
 * 简历不合适通知（notifyListType type=acceptno 的一行），created 为秒
 */
public class ObjAcceptNo {
	public String username;
	public String avatar;
	public String created;
	public String uid;
	public String jobposition;
	public String notifyid;
	public String view;
	public String type;
	public String utype;
	public String jobid;
}
