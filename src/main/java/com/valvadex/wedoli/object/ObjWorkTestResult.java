/*
 * Plain holder of String fields plus the single int defeat, which reads 0 when unset while the
 * Strings read null; there are no methods or validation.
 */
package com.valvadex.wedoli.object;

public class ObjWorkTestResult {
	public String cid;
	public String title;
	public String descp;
	public String pic;
	public String picsmall;
	public String joinum;
	public String succnum;
	public String failnum;
	public String subjectnum;
	public String status;
	public String firid;
	public String secid;
	public String recom;
	public String recomfullname;
	public String recomavatar;
	public String created;
	public String changed;
	public int defeat;
	public String scoremem;
	public String advice;
	public String viewnum;
}
