package com.wellarel.fastdraw.playlibrary.ui;

import java.util.ResourceBundle;

public class PlayLibraryStrings {

	/**
	 * The bundle is loaded once when the class initializes. If it is missing, a
	 * MissingResourceException is thrown then.
	 */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.playlibrary.ui.Playlibrary");

	/**
	 * Returns the string for the key in the current locale.
	 * 
	 * @param key
	 *            The key.
	 * @return The resource string.
	 */
	public static String getString(String key) {
		return resourceBundle.getString(key);
	}

}
