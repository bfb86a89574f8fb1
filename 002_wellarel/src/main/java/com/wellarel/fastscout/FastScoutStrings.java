/*
 * Looks up display text by key in the FastScout resource bundle for the default locale; getString
 * throws MissingResourceException for an unknown key.
 */
package com.wellarel.fastscout;

import java.util.ResourceBundle;

public class FastScoutStrings 
{
	private static final String RESOURCE_NAME = 
		"com.wellarel.fastscout.FastScout";

	public static ResourceBundle getResourceBundle()
	{
		return ResourceBundle.getBundle(RESOURCE_NAME);
	}

	public static String getString(String key)
	{
		return getResourceBundle().getString(key);
	}

}
