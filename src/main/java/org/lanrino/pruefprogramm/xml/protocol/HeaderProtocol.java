/*
 * Collects the header's validation providers in insertion order; getValProvs returns the live
 * list, not a copy.
 */
package org.lanrino.pruefprogramm.xml.protocol;

import java.util.ArrayList;
import java.util.List;

public class HeaderProtocol {
	private final List<ValidationProvider> valProvs = new ArrayList<ValidationProvider>();
	public void addValProv (ValidationProvider valProv) {
		 valProvs.add(valProv);
	}
		
	public List<ValidationProvider> getValProvs() {return valProvs;}
}
