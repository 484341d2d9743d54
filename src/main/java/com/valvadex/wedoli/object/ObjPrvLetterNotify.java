/*
 * Plain public fields with no methods; every value, the time included, stays text.
 */
package com.valvadex.wedoli.object;

/**
 * 私信通知（notifyListType type=privatemsg 的一行）：对方 objectid、用户名、头像、最后一条内容、时间（秒）
 */
public class ObjPrvLetterNotify {
	public String username;
	public String avatar;
	public String content;
	public String objectid;
	public String created;
}
