/*
 * Serializable holder for one entry of the type that HelpDetail collects in its commons list.
 * Every member is a public field, and the class has no methods.
 */
package com.valvadex.wedoli.object;

import java.io.Serializable;

public class Common implements Serializable{
	/**
	 * Fixed at 1L, so Java serialization still matches after fields change: removed fields are
	 * skipped on read and added ones come back as 0 or null.
	 */
	private static final long serialVersionUID = 1L;
	public int uid;
	public int comid;
	public String imageurl;
	public String username;
	public String company;
	public String position;
	public String avatar;
	public String content;
	public String changed;
	public int accept;
	public int islaud;
	//1 is mine;
	public int ismy;
	public int comnum;
	public int agreenum;
}
