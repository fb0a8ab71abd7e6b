/*
 * A header validation provider: a Protocol holding its validation items plus contact and
 * registration attributes. ProtocolReader fills each field from the attribute of the same name, so
 * a missing attribute leaves it null.
 */
package org.lanrino.pruefprogramm.xml.protocol;

public class ValidationProvider extends Protocol {
	public final String address;
	public final String email;
	public final String fax;
	public final String function;
	public final String name;
	public final String phone;
	public final String registration;
	
	public ValidationProvider (String address, String email, String fax, String function, 
			String name, String phone, String registration) {
		this.address = address;
		this.email = email;
		this.fax = fax;
		this.function = function;
		this.name = name;
		this.phone = phone;
		this.registration = registration;
	}
}
