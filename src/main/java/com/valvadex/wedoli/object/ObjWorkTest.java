/*
 * Plain holder of seven String fields; each starts null until assigned.
 */
package com.valvadex.wedoli.object;

public class ObjWorkTest {
	public String cid;
	public String title;
	public String descp;
	public String picsmall;
	public String joinum;
	public String answernum;
	public String subjectnum;
}
