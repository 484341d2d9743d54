/*
 * Plain public fields; amount is the only number, while the times and status stay text.
 */
package com.valvadex.wedoli.object;

/**
 * One red packet of the user. created, received and ended are epoch seconds; status tells whether
 * it has been opened.
 */
public class ObjRedPacket {
	public String rid;
	public String title;
	public int amount;
	public String status;
	public String created;
	public String received;
	public String ended;
}
