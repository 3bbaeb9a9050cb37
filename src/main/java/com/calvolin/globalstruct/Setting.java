/*
 * Eagerly created singleton holding an IP address string and a language index, starting at "" and
 * 0 and shared by every caller of getInstance.
 */
package com.calvolin.globalstruct;

public class Setting {
	private static final Setting INSTANCE = new Setting();

	public String strIPAddress = "";
	public int nLanguage = 0;

	private Setting() {
		strIPAddress = "";
		nLanguage = 0;

	}

	public static Setting getInstance() {
		return INSTANCE;
	}

}
