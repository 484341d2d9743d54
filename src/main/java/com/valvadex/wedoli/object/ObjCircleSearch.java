/*
 * Holds one search result as public fields, each also reachable through a get/set pair except
 * status; isjoin is the only int field.
 */
package com.valvadex.wedoli.object;

public class ObjCircleSearch {
	
	public String name;
	public String topicnum;
	public String logo;
	public String membnum;
	
	public String cid;
	public int isjoin;
	/**
	 * With no getter or setter, status can only be read or written through the field itself.
	 */
	public String status;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTopicnum() {
		return topicnum;
	}
	public void setTopicnum(String topicnum) {
		this.topicnum = topicnum;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getMembnum() {
		return membnum;
	}
	public void setMembnum(String membnum) {
		this.membnum = membnum;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public int getIsjoin() {
		return isjoin;
	}
	public void setIsjoin(int isjoin) {
		this.isjoin = isjoin;
	}

	

}
