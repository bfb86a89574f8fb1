/*
 * A combo box that widens its popup list to popupWidth when that is larger than the box, by
 * resizing the popup's scroll pane just before the popup shows.
 */
package com.wellarel.fastdraw.util;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * A combo box whose popup list can be wider than the box itself.
 */
@SuppressWarnings({ "rawtypes", "serial" })
public class SteppedComboBox extends JComboBox {
  // Stays 0 until setPopupWidth is called, which keeps the list as wide as the box.
  protected int popupWidth;

  public SteppedComboBox() {
    addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        Object child = getAccessibleContext().getAccessibleChild(0);
        // When the look and feel's popup is not a BasicComboPopup, nothing is resized.
        if (child instanceof BasicComboPopup) {
          JScrollPane scrollPane = (JScrollPane) ((BasicComboPopup) child).getComponent(0);
          Dimension size = scrollPane.getPreferredSize();
          // A box 120 wide with popupWidth 200 gives a list 200 wide; with popupWidth 80 the list
          // stays 120.
          size.width = Math.max(getWidth(), popupWidth);
          scrollPane.setPreferredSize(size);
          scrollPane.setMaximumSize(size);
        }
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
  }

  // Takes effect the next time the popup opens.
  public void setPopupWidth(int width) {
    popupWidth = width;
  }
}
