/*
 * Public-field row; isfriend is the only int, so a missing key reads as 0, not the 1 that means
 * mutual friends.
 */
package com.valvadex.wedoli.object;

/**
 * 人脉通知（notifyListType type=contacts 的一行）：type 为 friendrequest，fid 为好友请求编号，
 * isfriend 1 = 互为好友，created 为秒
 */
public class ObjAttentionNotify {
	public String username;
	public String avatar;
	public String type;
	public String uid;
	public String created;
	public String notifyid;
	public String fid;
	public String utype;
	public int isfriend;
}
