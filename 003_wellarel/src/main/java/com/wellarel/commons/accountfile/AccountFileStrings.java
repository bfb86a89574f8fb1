package com.wellarel.commons.accountfile;

import java.util.ResourceBundle;

/**
 * This class provides translated language strings from the AccountFile resource bundle.
 */
public class AccountFileStrings {

  public static final String ACCOUNTFILE_BUNDLE = "com.wellarel.commons.accountfile.AccountFile";

  /**
   * The bundle is loaded once, when the class initializes. getString throws
   * MissingResourceException for an unknown key.
   */
  private static ResourceBundle resourceBundle = ResourceBundle.getBundle(ACCOUNTFILE_BUNDLE);

  public static String getString(String key) {
    return resourceBundle.getString(key);
  }
}
