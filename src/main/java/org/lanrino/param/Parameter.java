package org.lanrino.param;

/**
 * Basisklasse fuer Kommandozeilenparameter.
 */
public abstract class Parameter {
	
	/**
	 * Liste der Aliase des Parameters.
	 * Alle Aliase werden als gleichwertig betrachtet.
	 */
	protected final String[] aliases;
	
	protected Parameter(final String... aliases) {
		this.aliases = aliases;
	}
	
	/**
	 * Exact, case-sensitive comparison with each alias. A null argument throws.
	 */
	protected boolean matches(final String arg) {
		for (final String alias : this.aliases) {
			if (arg.equals(alias)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The alias plus '=' must prefix the argument, so "-o" matches "-o=x" but not "-ox" or a bare
	 * "-o".
	 */
	protected boolean matchesStart(final String arg) {
		for (final String alias : this.aliases) {
			if (arg.startsWith(alias + '=')) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Gibt einen Fehlercode fuer die Verwendung
	 * des Parameters zurück, `0` wenn fehlerfrei.
	 */
	public abstract int getErrors(String[] args);
	
}
