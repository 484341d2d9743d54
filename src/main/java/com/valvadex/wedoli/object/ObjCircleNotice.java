/*
 * Holds one notice as two public String fields, nid and content.
 */
package com.valvadex.wedoli.object;

public class ObjCircleNotice {
	
	public String nid;
	public String content;

}
