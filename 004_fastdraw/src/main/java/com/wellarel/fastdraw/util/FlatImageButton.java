/*
 * Draws an icon-only button that tracks hover and press state from mouse events and paints a blue
 * highlight and a pressed offset from them. A release fires the stored ActionListener only when
 * the press began on the button and the pointer is still over it. Only one listener is kept,
 * because addActionListener replaces the previous one.
 */
package com.wellarel.fastdraw.util;

import com.wellarel.commons.ui.layout.JTitledPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

public class FlatImageButton extends JComponent {

  boolean down = false;

  boolean over = false;

  ValueAction action;

  Icon icon;

  private ActionListener listener;

  public FlatImageButton(Action action, Icon icon) {
    this(icon);
    addActionListener(action);
  }

  public FlatImageButton(Action action, Icon icon, String tooltip) {
    this(icon);
    setToolTipText(tooltip);
    addActionListener(action);
  }

  public FlatImageButton(ValueAction action, int style) {
    this(action.getIcon());
    // A non-null tooltip text registers the component with the tooltip manager; the text actually
    // shown comes from the getToolTipText override.
    setToolTipText("");
    this.action = action;
    addActionListener(action);
  }

  @Override  
  public String getToolTipText() {
    // When no ValueAction was given, action is null, and the resulting exception yields null.
    try {
      return action.getName();
    } catch (Exception e) {
      return null;
    }
  }

  public FlatImageButton(Icon icon) {
    this.icon = icon;
    setOpaque(false);
    addMouseListener(new MouseListener() {

      public void mouseClicked(MouseEvent e) {
        // do nothing
      }

      public void mouseEntered(MouseEvent e) {
        over = true;
        repaint();
      }

      public void mouseExited(MouseEvent e) {
        over = false;
        repaint();
      }

      public void mousePressed(MouseEvent e) {
        down = true;
        repaint();
      }

      public void mouseReleased(MouseEvent e) {
        // Leaving the button clears over, so dragging off before the release cancels the click.
        if (over && down) {
          listener.actionPerformed(new ActionEvent(FlatImageButton.this, 0, null));
        }
        down = false;
        repaint();
      }
    });
  }

  public void addActionListener(ActionListener listener) {
    this.listener = listener;
  }

  @Override  
  public Dimension getPreferredSize() {
    try {
      // Adds 3 pixels to each dimension so the icon fits with the 2- or 3-pixel offset used in
      // paintComponent. A null icon throws here and falls back to 20 by 20.
      return new Dimension(icon.getIconWidth() + 3, icon.getIconHeight() + 3);
    } catch (Exception e) {
      return new Dimension(20, 20);
    }
  }

  @Override  
  protected void paintComponent(Graphics g) {
    if (over) {
      g.setColor(down ? JTitledPanel.darkBlue : JTitledPanel.lightBlue);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(JTitledPanel.darkBlue);
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }

    if (icon == null) {
      g.setColor(Color.black);
      g.fillRect(0, 0, getWidth(), getHeight());
    } else {

      // The icon moves one pixel down and right only while pressed with the pointer over it. For
      // example, a 16-pixel icon spans 2 to 18 normally and 3 to 19 when pressed, inside a
      // 19-pixel button.
      icon.paintIcon(this, g, down && over ? 3 : 2, down && over ? 3 : 2);
    }
  }
}
