/*
 * Plain holder of String fields only, with no methods or defaults, so every field reads null until
 * assigned and consumers must null-check.
 */
package com.valvadex.wedoli.object;

public class ObjWorkTestDetail {
public String cid;
public String title;
public String descp;
public String pic;
public String picsmall;
public String joinum;
public String viewnum;
public String subjectnum;
public String status;
public String firid;
public String secid;
public String firstsid;
public String recom;
public String recomfullname;
public String recomavatar;
public String created;
public String changed;
}
