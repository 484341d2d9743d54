/*
 * Holds one entry as seven public String fields, with no methods.
 */
package com.valvadex.wedoli.object;

public class ObjEval {

	 public String sid;
	 public String id;
	 public String title;
	 public String pic;
	 public String picsmall;
	 public String descp;
	 public String joinum;
}
