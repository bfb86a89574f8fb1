/*
 * Supplies the look that FlatComboBox installs: a transparent, borderless box, an icon-only arrow
 * button, up and down keys that do nothing, and a popup at least as wide as the box's preferred
 * width. Keyboard bindings are added after the base class installs its own and removed before it
 * uninstalls them, so the two sets are set up and torn down in mirror order.
 */
package com.wellarel.fastdraw.util;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

public class FlatComboBoxUI extends BasicComboBoxUI {

  /**
   * Loaded once when the class initializes and shared by every arrow button.
   */
  public static final ImageIcon DOWN_ARROW_ICON = new ImageIcon(FlatComboBoxUI.class
      .getResource("/com/wellarel/fastdraw/images/down_arrow.png"));

  @Override  
  protected void installDefaults() {
    super.installDefaults();
    comboBox.setOpaque(false);
    comboBox.setBorder(BorderFactory.createEmptyBorder());
  }

  @Override  
  protected JButton createArrowButton() {
    JButton vButton = new JButton(DOWN_ARROW_ICON);
    vButton.setUI(new EmptyBorderButtonUI());
    vButton.setOpaque(false);
    return vButton;
  }

  @Override  
  protected void installKeyboardActions() {
    super.installKeyboardActions();

    // Disable the normal actions so the users cannot scroll the selection

    InputMap im = comboBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // These entries go into the same ancestor-of-focused map the base class fills, so they replace
    // its bindings for the bare up and down keys; the actions bound below simply return.
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "FlatCombo.up");
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "FlatCombo.down");

    ActionMap act = comboBox.getActionMap();
    act.put("FlatCombo.up", new AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        return;
      }
    });
    act.put("FlatCombo.down", new AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        return;
      }
    });
  }

  @Override  
  protected void uninstallKeyboardActions() {

    InputMap im = comboBox.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // Putting null removes a key's entry from an InputMap or ActionMap, undoing exactly what
    // installKeyboardActions added before the base class removes its own bindings.
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), null);
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), null);

    ActionMap act = comboBox.getActionMap();
    act.put("FlatCombo.up", null);
    act.put("FlatCombo.down", null);

    super.uninstallKeyboardActions();
  }

  @Override  
  protected ComboPopup createPopup() {
    BasicComboPopup popup = new BasicComboPopup(comboBox) {

      @Override
      public void show() {
        // Width is the larger of the box's current and preferred width, so a narrow box still gets
        // a popup at least its preferred size. Height fits getMaximumRowCount rows, and the popup
        // starts just below the box.
        Rectangle popupBounds =
            computePopupBounds(0, comboBox.getBounds().height, Math.max(comboBox.getWidth(),
                comboBox.getPreferredSize().width), getPopupHeightForRowCount(comboBox
                .getMaximumRowCount()));
        // Setting the maximum, preferred and minimum size to the same value pins the scroll pane
        // to the computed bounds.
        scroller.setMaximumSize(popupBounds.getSize());
        scroller.setPreferredSize(popupBounds.getSize());
        scroller.setMinimumSize(popupBounds.getSize());
        list.invalidate();
        // The list selection is synced from the combo box, cleared when nothing is selected (-1),
        // and then scrolled into view.
        int selectedIndex = comboBox.getSelectedIndex();
        if (selectedIndex == -1) {
          list.clearSelection();
        } else {
          list.setSelectedIndex(selectedIndex);
        }
        list.ensureIndexIsVisible(list.getSelectedIndex());
        setLightWeightPopupEnabled(comboBox.isLightWeightPopupEnabled());

        show(comboBox, popupBounds.x, popupBounds.y);
      }
    };
    // Names the combo box as the popup's accessible parent for accessibility tools.
    popup.getAccessibleContext().setAccessibleParent(comboBox);
    return popup;
  }
}
