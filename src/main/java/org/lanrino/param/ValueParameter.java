package org.lanrino.param;

/**
 * Parameter, das einen Wert besitzt.
 */
public abstract class ValueParameter extends Parameter {
	
	public abstract String[] getAll(String[] args);
	
	public ValueParameter(final String... aliases) {
		super(aliases);
	}
	
	/**
	 * Gibt den Wert des Parameters zurueck.
	 * Wenn es mehrere gibt, gibt es den ersten
	 * zurueck, wenn keinen, `null`.
	 */
	public String get(final String[] args) {
		final String[] matches = this.getAll(args);
		// Only the first value counts, so "-c a -c b" gives "a".
		return matches.length > 0 ? matches[0] : null;
	}
	
}
