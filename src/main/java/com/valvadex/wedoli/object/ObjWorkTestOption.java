/*
 * Seven String fields with no methods; each starts null until assigned.
 */
package com.valvadex.wedoli.object;

public class ObjWorkTestOption {
	public String oid;
	public String cid;
	public String sid;
	public String answer;
	public String weight;
	public String flag;
	public String created;
}
