package com.wellarel.commons.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A color swatch button that opens a color chooser dialog when clicked.
 */
public class ColorSwatchButton extends JComponent {

  private static ResourceBundle resourceBundle = ResourceBundle
      .getBundle("com.wellarel.commons.ui.Ui");

  /**
   * The color swatch value.
   */
  private Color colorValue;

  /**
   * Companion color swatch.
   */
  private ColorSwatchButton companion = null;

  /**
   * Is this the background color?
   */
  private boolean isBackground = false;

  /**
   * Is the mouse over the component?.
   */
  private boolean over = false;

  /**
   * Is the mouse button pressed on the component?.
   */
  private boolean down = false;

  /**
   * Create a new default color button.
   *
   * @param size the width and height of this color swatch
   */
  public ColorSwatchButton(int size, Action action) {
    this.colorValue = Color.black;
    setPreferredSize(new Dimension(size, size));
    setFocusable(false);
    if (action != null) {
      addActionListener(action);
      setToolTipText((String) action.getValue(Action.NAME));
    } else {
      setToolTipText(resourceBundle.getString("color"));
    }
    // Disabled buttons ignore all mouse input, so no hover, press or selection state changes while
    // disabled.
    addMouseListener(new MouseListener() {

      public void mouseClicked(MouseEvent e) {
      }

      public void mouseEntered(MouseEvent e) {
        if (isEnabled()) {
          over = true;
          repaint();
        }
      }

      public void mouseExited(MouseEvent e) {
        if (isEnabled()) {
          over = false;
          repaint();
        }
      }

      public void mousePressed(MouseEvent e) {
        if (isEnabled()) {
          down = true;
          repaint();
        }
      }

      public void mouseReleased(MouseEvent e) {
        if (isEnabled()) {
          // Selection needs both press and release over the swatch. Dragging off before releasing
          // cancels it.
          if (over && down) {
            doColorSelection();
          }
          down = false;
          repaint();
        }
      }
    });
  }

  private void doColorSelection() {
    if (checkColorSelection()) {
      // Deferred so the dialog opens after this mouse event has finished.
      SwingUtilities.invokeLater(new Runnable() {

        public void run() {
          Color newColor = null;
          // With a companion, the dialog also gets the companion's color and whether this swatch
          // is the background.
          if (companion != null) {
            newColor = RecentColorChooser.showDialog(
                MessageFormat.format(resourceBundle.getString("choose.0"), getToolTipText()),
                colorValue, companion.getColorValue(), isBackground);
          } else {
            newColor = RecentColorChooser.showDialog(
                MessageFormat.format(resourceBundle.getString("choose.0"), getToolTipText()),
                colorValue);
          }
          // A null result leaves the color unchanged and fires no event.
          if (newColor != null) {
            setColorValue(newColor);
            repaint();
            fireActionPerformed();
          }
        }
      });
    }
  }

  /**
   * Perform checks before presenting a color selector dialog. The method should return
   * <code>true</code> if the dialog should be shown.
   *
   * @return <code>true</code> if the color selector dialog should be presented
   */
  protected boolean checkColorSelection() {
    // Subclasses override this to veto the dialog. Returning false means no dialog opens and no
    // event fires.
    return true;
  }

  /**
   * Get the color selected by this button.
   *
   * @return the current color choice
   */
  public Color getColorValue() {
    return colorValue;
  }

  /**
   * Set the color selected by this button.
   *
   * @param colorValue the new color choice
   */
  public void setColorValue(Color colorValue) {
    this.colorValue = colorValue;
    repaint();
  }

  /**
   * Get the companion of this color selector.
   *
   * @return the companion of this color selector.
   */
  public ColorSwatchButton getCompanion() {
    return companion;
  }

  /**
   * Set the companion of this color selector. The companion is used as the suggested color choice
   * for the non-colorValue swatch color.
   *
   * @param companion the companion of this color selector.
   */
  public void setCompanion(ColorSwatchButton companion) {
    this.companion = companion;
  }

  /**
   * Is this the background color?.
   *
   * @return <code>true</code> if the background color
   */
  public boolean isColorBackground() {
    return isBackground;
  }

  /**
   * Specify if this color is the background color or not.
   *
   * @param background <code>true</code> if the background color
   */
  public void setColorBackground(boolean background) {
    this.isBackground = background;
  }

  // ActionListeners
  private ArrayList<ActionListener> listenerList = new ArrayList<ActionListener>();

  /**
   * Runs synchronously, in registration order, with a null command string. The Action passed to
   * the constructor is one of these listeners.
   */
  private void fireActionPerformed() {
    for (ActionListener listener : listenerList) {
      listener.actionPerformed(new ActionEvent(this, 0, null));
    }
  }

  public void addActionListener(ActionListener listener) {
    listenerList.add(listener);
  }

  public void removeActionListener(ActionListener listener) {
    listenerList.remove(listener);
  }

  /**
   * Paint the color swatch.
   */
  @Override
  protected void paintComponent(Graphics g) {
    Dimension size = this.getSize();
    // The swatch is inset 4 pixels. For a 20-pixel button, a 16 by 16 swatch is drawn at (1,1), or
    // at (3,3) while pressed, giving a sunken look that still fits.
    int swatchWidth = (int) size.getWidth() - 4;
    int swatchHeight = (int) size.getHeight() - 4;
    int pt = down ? 3 : 1;
    if (isEnabled()) {
      // paint the color swatch
      g.setColor(colorValue);
      g.fillRect(pt, pt, swatchWidth, swatchHeight);
      g.setColor(this.getForeground());
      g.drawRect(pt, pt, swatchWidth, swatchHeight);
    } else {
      // paint a greyed-out swatch for the disabled control
      final ColorSpace gcs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
      float cv[] = colorValue.getColorSpace().toCIEXYZ(colorValue.getComponents(null));
      // The area is cleared first so the translucent grey, drawn at 0.6 alpha, blends with the
      // background instead of the previous paint.
      g.clearRect(pt, pt, swatchWidth, swatchHeight);
      g.setColor(new Color(gcs, cv, 0.6f));
      g.fillRect(pt, pt, swatchWidth, swatchHeight);
      g.setColor(Color.lightGray);
      g.drawRect(pt, pt, swatchWidth, swatchHeight);
    }
  }
}
