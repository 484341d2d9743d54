/*
 * Holds one event record in public fields, each with a get/set pair except stopapply. The
 * accessors only read or assign their field, with no checks, conversion or copying, so code that
 * uses the public field and code that uses the accessor see the same value. isjoin and isfollow
 * are int and start at 0. Every other field is a String that starts null, including viewnum, price
 * and started, so callers compare them with equals and parse them before doing arithmetic.
 */
package com.valvadex.wedoli.object;

/**
 * Shares most field names with ObjOrderEvent, but neither class extends the other, so moving data
 * across means copying field by field; the pub fields, photonum, isjoin, isfollow and stopapply
 * exist only here.
 */
public class ObjEventDetail {
	public String uid;
	public String weight;
	public String tag;
	public String follownum;
	public String ended;
	public String applycheck;
	public String recommend;
	public String eid;
	public String pubtype;
	/**
	 * An int, unlike its neighbours, so an unset value reads as 0 rather than null and String
	 * comparisons do not apply.
	 */
	public int isjoin;
	public String changed;
	public String city;
	/**
	 * isrefun and refun are separate fields with separate setters; changing one never updates the
	 * other.
	 */
	public String isrefun;
	public String refun;
	
	public String title;
	public String created;
	public String eventnum;
	public String joinnum;
	public String pubpcid;
	public String applyday;
	/**
	 * Held apart from price further down; nothing in this class keeps the two in step.
	 */
	public String eventprice;
	public String note;
	public String logo;
	public String unrefunreason;
	public String prov;
	public String viewnum;
	public String tagid;
	/**
	 * Distinct from applyday; each has its own accessor pair.
	 */
	public String applydayed;
	public String refunover;
	public String status;
	public String website;
	public String pubavatar;
	public String pubuname;
	public String themeid;
	public String photonum;
	public String provid;
	public String cityid;
	public String content;
	
	public String price;
	public String address;
	public String styleid;
	/**
	 * The second and last int field, also 0 until set.
	 */
	public int isfollow;
	public String started;
	public String comnum;
	/**
	 * estatus and status are independent fields with their own accessors.
	 */
	public String estatus;
	/**
	 * "1" when sign-up has been stopped.
	 */
	public String stopapply;
	/**
	 * Each accessor from here down touches exactly one field: getters return it as stored, or null
	 * when unset, and setters assign their argument unchanged, null included.
	 */
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getFollownum() {
		return follownum;
	}
	public void setFollownum(String follownum) {
		this.follownum = follownum;
	}
	public String getEnded() {
		return ended;
	}
	public void setEnded(String ended) {
		this.ended = ended;
	}
	public String getApplycheck() {
		return applycheck;
	}
	public void setApplycheck(String applycheck) {
		this.applycheck = applycheck;
	}
	public String getRecommend() {
		return recommend;
	}
	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public String getPubtype() {
		return pubtype;
	}
	public void setPubtype(String pubtype) {
		this.pubtype = pubtype;
	}
	/**
	 * Returns an int; together with getIsfollow, these are the only getters that never return
	 * null.
	 */
	public int getIsjoin() {
		return isjoin;
	}
	public void setIsjoin(int isjoin) {
		this.isjoin = isjoin;
	}
	public String getChanged() {
		return changed;
	}
	public void setChanged(String changed) {
		this.changed = changed;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getIsrefun() {
		return isrefun;
	}
	public void setIsrefun(String isrefun) {
		this.isrefun = isrefun;
	}
	public String getRefun() {
		return refun;
	}
	public void setRefun(String refun) {
		this.refun = refun;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getEventnum() {
		return eventnum;
	}
	public void setEventnum(String eventnum) {
		this.eventnum = eventnum;
	}
	public String getJoinnum() {
		return joinnum;
	}
	public void setJoinnum(String joinnum) {
		this.joinnum = joinnum;
	}
	public String getPubpcid() {
		return pubpcid;
	}
	public void setPubpcid(String pubpcid) {
		this.pubpcid = pubpcid;
	}
	public String getApplyday() {
		return applyday;
	}
	public void setApplyday(String applyday) {
		this.applyday = applyday;
	}
	public String getEventprice() {
		return eventprice;
	}
	public void setEventprice(String eventprice) {
		this.eventprice = eventprice;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getUnrefunreason() {
		return unrefunreason;
	}
	public void setUnrefunreason(String unrefunreason) {
		this.unrefunreason = unrefunreason;
	}
	public String getProv() {
		return prov;
	}
	public void setProv(String prov) {
		this.prov = prov;
	}
	public String getViewnum() {
		return viewnum;
	}
	public void setViewnum(String viewnum) {
		this.viewnum = viewnum;
	}
	public String getTagid() {
		return tagid;
	}
	public void setTagid(String tagid) {
		this.tagid = tagid;
	}
	public String getApplydayed() {
		return applydayed;
	}
	public void setApplydayed(String applydayed) {
		this.applydayed = applydayed;
	}
	public String getRefunover() {
		return refunover;
	}
	public void setRefunover(String refunover) {
		this.refunover = refunover;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	/**
	 * pubavatar, pubuname and pubpcid have no counterpart in ObjOrderEvent, so copying into that
	 * class has nowhere to put them.
	 */
	public String getPubavatar() {
		return pubavatar;
	}
	public void setPubavatar(String pubavatar) {
		this.pubavatar = pubavatar;
	}
	public String getPubuname() {
		return pubuname;
	}
	public void setPubuname(String pubuname) {
		this.pubuname = pubuname;
	}
	public String getThemeid() {
		return themeid;
	}
	public void setThemeid(String themeid) {
		this.themeid = themeid;
	}
	public String getPhotonum() {
		return photonum;
	}
	public void setPhotonum(String photonum) {
		this.photonum = photonum;
	}
	public String getProvid() {
		return provid;
	}
	public void setProvid(String provid) {
		this.provid = provid;
	}
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getStyleid() {
		return styleid;
	}
	public void setStyleid(String styleid) {
		this.styleid = styleid;
	}
	/**
	 * Reads the int field, so an event never marked returns 0.
	 */
	public int getIsfollow() {
		return isfollow;
	}
	public void setIsfollow(int isfollow) {
		this.isfollow = isfollow;
	}
	public String getStarted() {
		return started;
	}
	public void setStarted(String started) {
		this.started = started;
	}
	public String getComnum() {
		return comnum;
	}
	public void setComnum(String comnum) {
		this.comnum = comnum;
	}
	/**
	 * Last accessor pair. stopapply has none, so anything that works through getters and setters,
	 * JavaBeans introspection included, does not see it and must use the public field.
	 */
	public String getEstatus() {
		return estatus;
	}
	public void setEstatus(String estatus) {
		this.estatus = estatus;
	}
	
	

}
