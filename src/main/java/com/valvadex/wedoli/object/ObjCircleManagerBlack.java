/*
 * Public fields only; sex, being an int, reads 0 when absent, while each text field reads null.
 */
package com.valvadex.wedoli.object;

/**
 * 圈子黑名单中的成员（getCircleManageBlack 的 data[]），sex 为 int
 */
public class ObjCircleManagerBlack {
	public String cid;
	public String uid;
	public String compscho;
	public String avatar;
	public String posspec;
	public String created;
	public String username;
	public int sex;
	public String bid;
}
