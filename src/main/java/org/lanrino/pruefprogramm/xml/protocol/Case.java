/*
 * Collects what is read for one case of a protocol file through plain setters: two flags, the
 * case's attribute strings and a Protocol owned by the case. getValItems hands out that protocol's
 * item list, so the case's items are reached without going through getProtocol.
 */
package org.lanrino.pruefprogramm.xml.protocol;

import java.util.List;

/**
 * One case of a protocol file with its own protocol. Each field stays null until the matching
 * element sets it.
 */
public class Case {
	/**
	 * Final and created with the case, so getProtocol and getValItems refer to the same Protocol
	 * for the whole life of the case.
	 */
	private final Protocol protocol = new Protocol();
	private boolean hasPatientTag = false;
	private boolean caseAdminOpen = false;
	private String id = null;
	private String version = null;
	private String action = null;
	private String module = null;
	private String status = null;
	
	public void setHasPatientTag(boolean hasPatientTag) {this.hasPatientTag = hasPatientTag;}
	public void setCaseAdminOpen(boolean caseAdminOpen) {this.caseAdminOpen = caseAdminOpen;}
	public void setId(String id) {this.id = id;}
	public void setVersion(String version) {this.version = version;}
	public void setAction(String action) {this.action = action;}
	public void setModule(String module) {this.module = module;}
	public void setStatus(String status) {this.status = status;}
	
	public boolean isCaseAdminOpen() {return caseAdminOpen;}
	public String getId() {return id;}
	public String getStatus() {return status;}
	public Protocol getProtocol() {return protocol;}
	public List<ValidationItem> getValItems() {return protocol.getValItems();}
}
