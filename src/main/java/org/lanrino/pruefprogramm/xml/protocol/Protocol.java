/*
 * Keeps validation items in insertion order; getValItems returns the live list, so outside changes
 * show here.
 */
package org.lanrino.pruefprogramm.xml.protocol;

import java.util.ArrayList;
import java.util.List;

public class Protocol {
	private final List<ValidationItem> valItems = new ArrayList<ValidationItem>();
	public void addValItem (ValidationItem valItem) {
		valItems.add(valItem);
	}
	
	public List<ValidationItem> getValItems() {return valItems;}
}
