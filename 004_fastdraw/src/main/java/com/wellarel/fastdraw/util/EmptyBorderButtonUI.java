package com.wellarel.fastdraw.util;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A button look with no border and no focus mark, for the arrow of the flat combo box.
 */
public class EmptyBorderButtonUI extends BasicButtonUI {

  @Override
  protected void installDefaults(AbstractButton b) {
    // These settings come after super, so they override the defaults the look and feel has just
    // installed.
    super.installDefaults(b);
    b.setBorder(BorderFactory.createEmptyBorder());
    b.setFocusPainted(false);
    b.setContentAreaFilled(false);
  }
}
