/*
 * Holds the result of reading a protocol document: document status, guid, header validation
 * providers and cases, plus two lookups of validation items by id.
 */
package org.lanrino.pruefprogramm.xml.protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProtocolInformation {
	private final String statusDocument;
	private final String guid;
	private final List<ValidationProvider> valProvs;
	private final List<Case> cases;
	
	public ProtocolInformation (String statusDocument, String guid, List<ValidationProvider> valProvs, List<Case> cases) {
		this.statusDocument = statusDocument;
		this.guid = guid;
		this.valProvs = valProvs;
		this.cases = cases;
	}
	
	/**
	 * Returns the provider's distinct item ids in first-seen order; for example, ids 1, 2, 1 give
	 * [1, 2].
	 */
	public String[] getValIds(ValidationProvider valProv) {
		List<String> valIds = new ArrayList<String>();
		
		for (Iterator<ValidationItem> valitem = valProv.getValItems().iterator(); valitem.hasNext();) {
			ValidationItem item = valitem.next();
			if (!valIds.contains(item.id))
				valIds.add(item.id);
		}
		
		return valIds.toArray(new String[0]);
	}
	
	/**
	 * Returns every item of the case protocol with this id, in protocol order, or an empty list
	 * when none match.
	 */
	public List<ValidationItem> getValItem(String valItemId, Case theCase) {
		List<ValidationItem> valItems = new ArrayList<ValidationItem>();
		
		for (Iterator<ValidationItem> valItem = theCase.getProtocol().getValItems().iterator(); valItem.hasNext();) {
			ValidationItem item = valItem.next();
			if (item.id.equals(valItemId)) {
				valItems.add(item);
			}
		}
		
		return valItems;
	}
	
	public List<ValidationProvider> getValProvs() {return valProvs;}
	public List<Case> getCases() {return cases;}
	public String getStatusDocument() {return statusDocument;}
	public String getGuid() {return guid;}
}
