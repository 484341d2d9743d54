/*
 * Plain holder of String fields plus four ints, num, previd, nextid and plan, which read 0 when
 * never set.
 */
package com.valvadex.wedoli.object;

public class ObjWorkTestSubject {
public String sid;
public String cid;
public String title;
public String descp;
public String knowledge;
public String pic;
public String goodnum;
public String badnum;
public String status;
public String score;
public String weight;
public String created;
public String changed;
public int num;
public int previd;
public int nextid;
public int plan;
}
