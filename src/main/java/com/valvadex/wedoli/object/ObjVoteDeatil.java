/*
 * Groups an ObjVoteInfo with int flags and a result list that starts empty.
 */
package com.valvadex.wedoli.object;

import java.util.ArrayList;

public class ObjVoteDeatil {
	public ObjVoteInfo voteInfo;
	public String ended;
	public String endedstr;
	public int isvote;
	public int isallowvote;
	public ArrayList<ObjVoteResultDetail> result=new ArrayList<ObjVoteResultDetail>();
	
}
