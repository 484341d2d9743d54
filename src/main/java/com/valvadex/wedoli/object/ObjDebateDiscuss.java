/*
 * Public-field holder; propred, propblue and self are int, and the other six fields are String.
 */
package com.valvadex.wedoli.object;

public class ObjDebateDiscuss {
	
	public String tid;
	public String content;
	public String red;
	public String rednum;
	public String blue;
	public String bluenum;
	public int propred;
	public int propblue;
	public int self;
	

}
