/*
 * Holds vote String fields plus an option list initialized empty, not null.
 */
package com.valvadex.wedoli.object;

import java.util.ArrayList;

public class ObjVoteInfo {
	public String tid;
	public String vtype;
	public String result;
	public String deadline;
	public String content;
	public ArrayList<String>option=new ArrayList<String>();
	
}
