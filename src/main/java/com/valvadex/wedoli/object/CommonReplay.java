/*
 * Serializable holder of a user id, username, avatar, content and created string, all as public
 * fields.
 */
package com.valvadex.wedoli.object;

import java.io.Serializable;

public class CommonReplay implements Serializable{
	private static final long serialVersionUID = 1L;
	public int uid;
	public String username;
	public String avatar;
	public String content;
	public String created;

}
