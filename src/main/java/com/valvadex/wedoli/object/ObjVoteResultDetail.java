/*
 * Holds one result entry: a name with int prop and num.
 */
package com.valvadex.wedoli.object;

public class ObjVoteResultDetail {
	public int prop;
	public String name;
	public int num;
	
	
}
