/*
 * Records one validation item of a protocol: its four attributes are fixed by the constructor,
 * while its status and its errors are added afterwards through setStatus and addError.
 */
package org.lanrino.pruefprogramm.xml.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * One validation_item with its attributes, each null if absent, its status and its errors.
 */
public class ValidationItem {
	public final String id;
	public final String date;
	public final String value;
	public final String checkTool;
	private String status = null;
	/**
	 * getErrors returns this list itself, so errors added later are visible to earlier callers.
	 */
	private final List<Error> errors = new ArrayList<Error>();
	
	public ValidationItem (String id, String date, String value, String checkTool) {
		this.id = id;
		this.date = date;
		this.value = value;
		this.checkTool = checkTool;
	}
	
	public void setStatus(String status) {this.status = status;}
	public void addError(Error error) {errors.add(error);}
	
	public String getStatus() {return status;}
	public List<Error> getErrors() {return errors;}
}
