/*
 * Holds one private message; the fields are public and also have setters, so either way of filling
 * them gives the same object, and nothing is checked.
 */
package com.valvadex.wedoli.object;

/**
 * 一条私信：发送人头像、uid、接收人 touid、内容、时间（秒）
 */
public class ObjPrvLetter {
	public String avatar;
	public String uid;
	public String touid;
	public String content;
	public String created;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTouid(String touid) {
		this.touid = touid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreated(String created) {
		this.created = created;
	}
}
