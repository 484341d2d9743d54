/*
 * Holds one language entry in five private String fields reached only through their get/set pairs;
 * each getter returns the field as stored and each setter assigns its argument unchanged, null
 * included.
 */
package com.valvadex.wedoli.object;

public class ObjGetDictLang {
	
	private	String id;
	private	String lanid;
	private	String language;
	private	String readlevel;
	private	String speaklevel;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLanid() {
		return lanid;
	}
	public void setLanid(String lanid) {
		this.lanid = lanid;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getReadlevel() {
		return readlevel;
	}
	public void setReadlevel(String readlevel) {
		this.readlevel = readlevel;
	}
	public String getSpeaklevel() {
		return speaklevel;
	}
	public void setSpeaklevel(String speaklevel) {
		this.speaklevel = speaklevel;
	}

	
	

}
