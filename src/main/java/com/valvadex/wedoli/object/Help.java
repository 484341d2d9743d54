/*
 * Plain holder of one list entry in public fields; the int fields default to 0 and the String ones
 * to null until set.
 */
package com.valvadex.wedoli.object;

public class Help {
	public int id;
	public String title;
	public String answer;
	public int type;
	public String username;
	public int uid;
	public String avatar;
	public int isaccept;//有无已采纳答案
	public int viewnum;
	public int answernum;//回答数量
	public int follownum;//跟随数量
	public String typevalue;//分类名称
}
