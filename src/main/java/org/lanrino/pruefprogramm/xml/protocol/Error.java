/*
 * Holds the values read from the children of one error element: type, rule id, rule type, list and
 * message, each set by ProtocolReader from a V attribute. Every field stays null until its setter
 * runs, so children that are absent read back as null.
 */
package org.lanrino.pruefprogramm.xml.protocol;

public class Error {
	private String errorType = null;
	private String ruleId = null;
	private String ruleType = null;
	private String list = null;
	private String errorMessage = null;
	
	public void setErrorType(String errorType) {this.errorType = errorType;}
	public void setRuleId(String ruleId) {this.ruleId = ruleId;}
	public void setRuleType(String ruleType) {this.ruleType = ruleType;}
	public void setList(String list) {this.list = list;}
	public void setErrorMessage(String errorMessage) {this.errorMessage = errorMessage;}
	
	public String getErrorType() {return errorType;}
	public String getRuleId() {return ruleId;}
	public String getRuleType() {return ruleType;}
	public String getList() {return list;}
	public String getErrorMessage() {return errorMessage;}
}
