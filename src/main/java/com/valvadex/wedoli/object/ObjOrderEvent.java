/*
 * Public-field holder that shares its field names with ObjEventDetail but lacks pubtype, pubpcid,
 * pubavatar, pubuname, photonum, isjoin, isfollow and stopapply. Every field here is a String, and
 * neither class extends the other, so data moves between them only by copying fields.
 */
package com.valvadex.wedoli.object;

public class ObjOrderEvent {
	public String uid;
	public String weight;
	public String tag;
	public String follownum;
	public String ended;
	public String applycheck;
	public String recommend;
	public String eid;
	public String changed;
	public String city;
	public String isrefun;
	public String refun;
	public String title;
	public String created;
	public String eventnum;
	public String joinnum;
	public String applyday;
	public String eventprice;
	public String note;
	public String logo;
	public String unrefunreason;
	public String prov;
	public String viewnum;
	public String tagid;
	public String applydayed;
	public String refunover;
	public String status;
	public String website;
	
	public String themeid;
	public String provid;
	public String cityid;
	public String content;
	public String price;
	public String address;
	public String styleid;
	public String started;
	public String comnum;
	public String estatus;
	
	
}
