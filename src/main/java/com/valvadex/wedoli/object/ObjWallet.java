/*
 * Plain public fields; only redpacketnum is a number, and the three amounts stay text.
 */
package com.valvadex.wedoli.object;

/**
 * My wallet: available, total and frozen amounts (as the server sends them, text) and the number of
 * red packets.
 */
public class ObjWallet {
	public String avail;
	public String total;
	public int redpacketnum;
	public String freeze;
}
