package com.wellarel.fastdraw;

import com.wellarel.commons.dictionary.Sport;

import java.util.prefs.Preferences;

/**
 * Access to FastDraw's user preferences.
 */
public class ProgramSettings {

	private ProgramSettings() {
	}

	/**
	 * The program node: the node of this package, which is also the node of ProgramSettingsDialog.
	 */
	public static Preferences getPreferences() {
		return Preferences.userNodeForPackage(ProgramSettings.class);
	}

	/**
	 * The node of one class, so that classes of one package keep their keys apart.
	 */
	public static Preferences getPreferences(Class<?> c) {
		// For a class Foo in this package this is the node /com/wellarel/fastdraw/Foo, a child of
		// the program node.
		return Preferences.userNodeForPackage(c).node(c.getSimpleName());
	}

	/**
	 * The node of one class for one sport.
	 */
	public static Preferences getPreferences(Sport sport, Class<?> c) {
		// The sport's enum name is the child node, e.g. BASKETBALL under the class's node.
		return getPreferences(c).node(sport.name());
	}
}
