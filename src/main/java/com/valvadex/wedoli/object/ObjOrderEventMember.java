/*
 * Holds twelve public String fields for one member row, with no methods; each is null until set.
 */
package com.valvadex.wedoli.object;

public class ObjOrderEventMember {

	public String eid;
	public String uid;
	public String mid;
	public String username;
	public String phone;
	public String email;
	public String company;
	public String position;
	public String note;
	public String status;
	public String created;
	public String paystatus;
	
}
