package com.wellarel.commons.dictionary;

import java.util.ResourceBundle;

/**
 * This class provides translated language strings from the Dictionary resource bundle.
 */
public class DictionaryStrings {

    public static final String DICTIONARY_BUNDLE = "com.wellarel.commons.dictionary.Dictionary";

    /**
     * The bundle is loaded once, when the class initializes. getString throws
     * MissingResourceException for an unknown key.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(DICTIONARY_BUNDLE);

    /**
     * Get the resource bundle String for the given key.
     * 
     * @param key the key to lookup
     * @return the resource string
     */
    public static String getString(String key) {
        return resourceBundle.getString(key);
    }
}
