/*
 * Shows one shared modal color dialog, built on first use and reused by every later call. Its
 * preview is a text sample drawn over a panel. A change listener on the chooser recolors either
 * the sample's text or the panel behind it as the selection moves, depending on the isBackground
 * flag. Each showDialog call resets the preview and the stored result, blocks in setVisible until
 * a button hides the dialog, and then returns what ColorTracker recorded.
 */
package com.wellarel.commons.ui;

import com.wellarel.commons.Commons;
import com.wellarel.commons.ui.layout.BorderPanel;
import com.wellarel.commons.ui.layout.BottomPanel;
import com.wellarel.commons.ui.layout.JInsetPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal color chooser dialog with a text sample preview.
 */
public class RecentColorChooser {

  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.commons.ui.Ui");

  /**
   * Serves as the OK button's text and also lets ColorTracker recognize that button, since a
   * JButton's action command defaults to its text.
   */
  private static final String OK_LABEL = resourceBundle.getString("ok");

  private static JColorChooser pane = new JColorChooser(Color.white);

  private static ColorTracker result = new ColorTracker(pane);

  private static JDialog dialog;

  private static JLabel preview = new JLabel(resourceBundle.getString("sample"));

  /**
   * Set by the four-argument showDialog and read by the change listener.
   */
  private static boolean isBackground = false;

  private static JInsetPanel previewPanel;

  private static void initDialog() {
    // Built only once; later calls reuse the same dialog, chooser and listener.
    if (dialog == null) {
      previewPanel = new BorderPanel(new BorderPanel(preview).setInsets(20));
      previewPanel.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 30));
      pane.setPreviewPanel(previewPanel);

      pane.getSelectionModel().addChangeListener(new ChangeListener() {

        public void stateChanged(ChangeEvent e) {

          if (isBackground) {
            previewPanel.setBackground(pane.getColor());
          } else {
            preview.setForeground(pane.getColor());
          }
        }
      });

      dialog = new JDialog(Commons.getAppFrame(), resourceBundle.getString("choose.a.color"), true);
      JButton ok = new JButton(OK_LABEL);

      // One tracker serves both buttons and tells them apart by action command.
      ok.addActionListener(result);

      JButton cancel = new JButton(resourceBundle.getString("cancel"));

      cancel.addActionListener(result);

      JInsetPanel body = new BorderPanel(
              10,
              pane,
              null,
              null,
              new BottomPanel(FlowLayout.CENTER, 20, new Object[]{ok, cancel}));

      body.setInsets(10);

      dialog.add(body);
      dialog.pack();

    }

  }

  /**
   * The preview shows the sample in the initial color over the dialog's own background.
   */
  public static Color showDialog(String title, Color initialColor) throws HeadlessException {
    initDialog();
    dialog.setTitle(title);
    preview.setForeground(initialColor);
    previewPanel.setBackground(dialog.getBackground());
    pane.setColor(initialColor);
    // Cleared first, so a dialog closed some other way, such as from its window frame, returns
    // null.
    result.color = null;
    dialog.setVisible(true); // blocks until user brings dialog down...

    return result.getColor();
  }

  /**
   * @param title         title of the dialog
   * @param initialColor  color initially selected in the chooser
   * @param altColor      color of the other part of the preview
   * @param isBackground  true if the chosen color is shown as the preview background
   * @return  the chosen color, or null if the dialog was canceled
   */
  public static Color showDialog(String title, Color initialColor, Color altColor, boolean isBackground)
          throws HeadlessException {
    initDialog();
    dialog.setTitle(title);
    pane.setColor(initialColor);

    RecentColorChooser.isBackground = isBackground;

    if (isBackground) {
      preview.setForeground(altColor);
      previewPanel.setBackground(initialColor);
    } else {
      preview.setForeground(initialColor);
      previewPanel.setBackground(altColor);
    }

    result.color = null;
    dialog.setVisible(true); // blocks until user brings dialog down...

    return result.getColor();
  }

  private static class ColorTracker implements ActionListener, Serializable {
    JColorChooser chooser;
    Color color;

    public ColorTracker(JColorChooser colorChooser) {
      chooser = colorChooser;
    }

    public void actionPerformed(ActionEvent e) {
      // Any button other than OK, cancel included, leaves no color.
      if (OK_LABEL.equalsIgnoreCase(e.getActionCommand())) {
        color = chooser.getColor();
      } else {
        color = null;
      }

      // Hiding the modal dialog lets the blocked showDialog call return.
      dialog.setVisible(false);
    }

    public Color getColor() {
      return color;
    }
  }
}
