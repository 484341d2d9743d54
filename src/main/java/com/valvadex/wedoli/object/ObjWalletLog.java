/*
 * Plain public fields; amount is a double here, unlike the wallet totals, which are text, while
 * ids, status and times stay text.
 */
package com.valvadex.wedoli.object;

/**
 * One income/expense line of the wallet. sztype tells income from expense; statustxt and typetxt
 * are the server's texts for status and type; created is epoch seconds.
 */
public class ObjWalletLog {
	public double amount;
	public String uid;
	public String id;
	public String descp;
	public String created;
	public String status;
	public String sztype;
	public String statustxt;
	public String type;
	public String typetxt;
}
