/*
 * Reads values for aliases given as single arguments of the form alias=value. getErrors reports an
 * empty value, and getAll collects every value in argument order.
 */
package org.lanrino.param;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameter, das seinen Wert aus einem einzelnen
 * Argument der Form `alias=wert` bekommt.
 */
public class EqualSignParameter extends ValueParameter {
	
	public EqualSignParameter(final String... aliases) {
		super(aliases);
	}
	
	@Override
	public int getErrors(final String[] args) {
		for (int i = 0 ; i < args.length ; i++) {
			// Any argument that passes matchesStart contains an '=', so the substring is taken
			// after the first one: "-o=" gives an empty value and code 1.
			if (this.matchesStart(args[i]) && args[i].substring(args[i].indexOf('=')+1).isEmpty()) {
				// nichts nach =
				return 1;
			}
		}
		return 0;
	}
	
	@Override
	public String[] getAll(final String[] args) {
		final List<String> matches = new ArrayList<>();
		
		for (int i = 0 ; i < args.length ; i++) {
			if (this.matchesStart(args[i])) {
				matches.add(args[i].substring(args[i].indexOf('=')+1));
			}
		}
		
		return matches.toArray(new String[0]);
	}
	
}
