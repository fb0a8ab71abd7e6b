package org.lanrino.param;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameter, das einen Wert von dem
 * Argument nach dem Auftreten dieses
 * Arguments im Parameter-Array erhält.
 * Der Parameter darf sich nicht selbst als Wert
 * haben.
 * 
 */
public class StringParameter extends ValueParameter {
	
	public StringParameter(final String... aliases) {
		super(aliases);
	}
	
	@Override
	public int getErrors(final String[] args) {
		for (int i = 0 ; i < args.length ; i++) {
			if (this.matches(args[i])) {
				// A matching alias as the last argument has no value. This is checked before
				// args[i+1] is read, which would otherwise be out of bounds.
				if (i >= args.length-1) {
					// kein Wert da
					return 1;
				}
				
				// For example "-c -c" gives 2. Checking stops at the first error found.
				if (this.matches(args[i+1])) {
					// Wert hat selben Namen
					return 2;
				}
			}
		}
		return 0;
	}
	
	@Override
	public String[] getAll(final String[] args) {
		final List<String> matches = new ArrayList<>();
		
		for (int i = 0 ; i < args.length ; i++) {
			if (this.matches(args[i])) {
				// A trailing alias is skipped, so fewer values than occurrences can be returned.
				if (i < args.length-1) {
					// letztes arg nicht mehr prüfen
					matches.add(args[i+1]);
				}
			}
		}
		
		return matches.toArray(new String[0]);
	}
	
}
