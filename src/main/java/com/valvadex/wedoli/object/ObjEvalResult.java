/*
 * Holds one result as six public String fields, with no methods.
 */
package com.valvadex.wedoli.object;

public class ObjEvalResult {
	
	public  String eid;
	public  String title;
	public  String joinum;
	public  String descp;
	public  String pic;
	public String evaltitle;
	

}
