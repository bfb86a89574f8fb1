/*
 * Looks up print text by key in the Print resource bundle on every call.
 */
package com.wellarel.fastscout.print;

import java.util.ResourceBundle;

public class PrintStrings 
{
	private static final String RESOURCE_NAME = 
		"com.wellarel.fastscout.print.Print";
	public static String getString(String key)
	{
		return java.util.ResourceBundle.getBundle(RESOURCE_NAME).getString(key);
	}

}
