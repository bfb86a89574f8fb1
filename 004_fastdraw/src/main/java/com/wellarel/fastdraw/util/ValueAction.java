package com.wellarel.fastdraw.util;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action whose name and icon are read through getName() and getIcon(), so a subclass can give
 * a name that is worked out each time it is shown (e.g. one that follows the current sport).
 */
public abstract class ValueAction extends AbstractAction {

  public ValueAction() {
    super();
  }

  public ValueAction(String name) {
    super(name);
  }

  public ValueAction(String name, Icon icon) {
    super(name, icon);
  }

  public String getName() {
    // Reads the stored value directly, because calling getValue here would come back into getName
    // without end.
    return (String) super.getValue(NAME);
  }

  public Icon getIcon() {
    return (Icon) super.getValue(SMALL_ICON);
  }

  @Override
  public Object getValue(String key) {
    // Swing reads the name and icon through getValue, so routing these keys to the getters makes
    // an overriding getName or getIcon show wherever the action is shown.
    if (NAME.equals(key)) {
      return getName();
    }
    if (SMALL_ICON.equals(key)) {
      return getIcon();
    }
    return super.getValue(key);
  }
}
