package org.lanrino.param;

/**
 * Parameter ohne Wert.
 * Gibt ein `boolean` zurück, das `true` ist, sobald einer
 * der Aliase `aliases` gefunden wird.
 *
 */
public class BooleanParameter extends Parameter {
	
	public BooleanParameter(final String... aliases) {
		super(aliases);
	}
	
	/**
	 * Gibt immer `0` zurück, da dieses Parameter nicht
	 * mit ungültigen Argumenten verwendet werden kann.
	 * Es bildet nur ab, ob es verwendet wurde.
	 */
	@Override
	public int getErrors(final String[] args) {
		// kann nicht mit falschen argumenten verwendet werden
		return 0;
	}
	
	/**
	 * True as soon as any argument equals an alias exactly. Forms like "alias=value" do not count,
	 * and an empty array gives false.
	 */
	public boolean get(final String[] args) {
		for (int i = 0 ; i < args.length ; i++) {
			if (this.matches(args[i])) {
				return true;
			}
		}
		
		return false;
	}
	
}
