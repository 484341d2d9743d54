/*
 * Holds four private String fields (content, applyed, jobposition and jobid), each read and
 * written only through its get/set pair, which passes values through unchanged.
 */
package com.valvadex.wedoli.object;

public class ObjNotifyAcceptNoDetail {

	private String content;
	private String applyed;
	private String jobposition;
	private String jobid;
	
	
	public String getJobposition() {
		return jobposition;
	}
	public void setJobposition(String jobposition) {
		this.jobposition = jobposition;
	}
	public String getJobid() {
		return jobid;
	}
	public void setJobid(String jobid) {
		this.jobid = jobid;
	}
	public String getApplyed() {
		return applyed;
	}
	public void setApplyed(String applyed) {
		this.applyed = applyed;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	
	
}
