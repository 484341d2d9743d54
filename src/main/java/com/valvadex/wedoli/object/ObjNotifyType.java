/*
 * Holds nine public String fields with no methods; any field not set is null.
 */
package com.valvadex.wedoli.object;

public class ObjNotifyType {
	public String unread;
	public String type;
	public String topic;
	public String username;
	public String content;
	public String created;
	public String jobpostion;
	public String title;
	public String avatar;

}
