/*
 * Public text fields only; the meeting's time, place and contact details sit in seetime,
 * seeaddress, contact, tel and mobile, each null when its key is missing.
 */
package com.valvadex.wedoli.object;

/**
 * 面试通知（notifyListType type=seemsg 的一行）：view 1 = 已查看，created、seetime 为秒
 */
public class ObjInterviewNotify {
	public String username;
	public String avatar;
	public String created;
	public String uid;
	public String seetime;
	public String jobposition;
	public String notifyid;
	public String view;
	public String utype;
	public String type;
	public String seeaddress;
	public String jobid;
	public String tel;
	public String mobile;
	public String contact;
}
