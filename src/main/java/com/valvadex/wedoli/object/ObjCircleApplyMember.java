/*
 * Public text fields and no methods, so screens read them directly, and a missing key leaves its
 * field null.
 */
package com.valvadex.wedoli.object;

/**
 * 圈子的入圈申请（getCircleManageApply 的 data[]）
 */
public class ObjCircleApplyMember {
	public String cid;
	public String uid;
	public String compscho;
	public String reason;
	public String aid;
	public String status;
	public String avatar;
	public String posspec;
	public String note;
	public String created;
	public String username;
}
