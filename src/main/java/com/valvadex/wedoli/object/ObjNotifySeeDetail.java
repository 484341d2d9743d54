/*
 * Holds one detail record in ten private String fields, each reached only through its get/set
 * pair; getters return the stored value, null when unset, and setters assign without checks.
 */
package com.valvadex.wedoli.object;

public class ObjNotifySeeDetail {

	/**
	 * accept is a String here, while Common keeps a field of the same name as an int, so values
	 * moved between them need converting.
	 */
	private String accept;
	private String applyed;
	private String jobposition;
	private String jobid;
	private String seetime;
	
	
	private String address;
	private String contact;
	private String phone;
	private String company;
	/**
	 * cuid is separate from company; the two are set independently.
	 */
	private String cuid;
	
	
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getCuid() {
		return cuid;
	}
	public void setCuid(String cuid) {
		this.cuid = cuid;
	}
	public String getApplyed() {
		return applyed;
	}
	public void setApplyed(String applyed) {
		this.applyed = applyed;
	}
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
	public String getSeetime() {
		return seetime;
	}
	public void setSeetime(String seetime) {
		this.seetime = seetime;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAccept() {
		return accept;
	}
	public void setAccept(String accept) {
		this.accept = accept;
	}
	
	
	

	

	
	
}
