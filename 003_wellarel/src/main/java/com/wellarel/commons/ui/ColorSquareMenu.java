/*
 * A 14-pixel square showing the current color, which opens a floating palette when it is asked for
 * focus. The palette is a panel placed in the root pane's layered pane just to the right of the
 * square. Pressing a swatch in it sets the square's color, hides the palette and notifies
 * ItemListeners. The palette also hides itself when it loses focus.
 */
package com.wellarel.commons.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * A small square menu button for allowing color selection.
 */
public class ColorSquareMenu extends JComponent implements ItemSelectable {

  private static ResourceBundle resourceBundle = ResourceBundle
      .getBundle("com.wellarel.commons.ui.Ui");

  Color color;
  /**
   * Created on the first requestFocus call and reused afterwards.
   */
  ColorMenuPalette pal = null;

  public ColorSquareMenu() {
    this(Color.white);
  }

  public ColorSquareMenu(Color color) {
    this.color = color;
  }

  public Object[] getSelectedObjects() {
    return new Object[]{color};
  }

  public void addItemListener(ItemListener l) {
    listenerList.add(ItemListener.class, l);
  }

  public void removeItemListener(ItemListener l) {
    listenerList.remove(ItemListener.class, l);
  }

  private EventListenerList listenerList = new EventListenerList();

  /**
   * EventListenerList stores class and listener in pairs, so the loop steps back by two. Each
   * notification is queued with invokeLater, so the event reads color when it runs rather than
   * when it was fired.
   */
  private void fireActionPerformed() {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ItemListener.class) {
        final ItemListener listener = (ItemListener) listeners[i + 1];
        SwingUtilities.invokeLater(new Runnable() {

          public void run() {
            listener.itemStateChanged(new ItemEvent(ColorSquareMenu.this,
                ItemEvent.ITEM_STATE_CHANGED, color, ItemEvent.SELECTED));
          }
        });
      }
    }
  }

  /**
   * Opens the palette instead of taking focus. Screen positions are converted to root-pane
   * coordinates: a square at screen (300,200) with root at (100,50) and width 14 places the
   * palette at (214,150). The square must be showing, or getLocationOnScreen throws.
   */
  public void requestFocus() {
    if (pal == null) {
      pal = new ColorMenuPalette(this);
    }
    pal.setSize(pal.getPreferredSize());
    Point p1 = getLocationOnScreen();
    Point p2 = getRootPane().getLocationOnScreen();
    pal.setLocation(p1.x - p2.x + getWidth(), p1.y - p2.y);
    pal.setVisible(true);
    pal.requestFocus();
  }

  @Override
  public void setVisible(boolean vis) {
    super.setVisible(vis);
    // Before the palette exists pal is null; the resulting exception is caught and ignored, so
    // hiding the square still works.
    try {
      if (!vis) {
        pal.setVisible(false);
      }
    } catch (Exception e) {
    }
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g) {
    g.setColor(color);
    // The fill stops one pixel short so the border drawn next sits on the last row and column.
    g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
    g.setColor(Color.darkGray);
    g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(14, 14);
  }

  class ColorMenuPalette extends JPanel {

    ColorMenuPalette(JComponent owner) {
      setOpaque(true);
      setLayout(new BorderLayout(1, 1));
      setBorder(BorderFactory.createLineBorder(Color.black, 1));
      // The PALETTE_LAYER sits above the normal content, so the panel floats over other
      // components; the owner must already be inside a root pane when this runs.
      owner.getRootPane().getLayeredPane().add(this, JLayeredPane.PALETTE_LAYER);
      setVisible(false);
      // Clicking elsewhere takes focus away and closes the palette.
      addFocusListener(new FocusAdapter() {

        @Override
        public void focusLost(FocusEvent e) {
          setVisible(false);
        }
      });
      // The labelled entry at the top carries white as its color, so choosing it sets the square
      // to white.
      add(new HoverArea(resourceBundle.getString("none")), BorderLayout.NORTH);
      // Seven rows of five cells hold the 35 swatches added below, in reading order.
      JPanel grid = new JPanel(new GridLayout(7, 5, 2, 2));
      grid.add(new HoverArea(0xD0CFCF));
      grid.add(new HoverArea(0xDBA9A9));
      grid.add(new HoverArea(0xF6D8D8));
      grid.add(new HoverArea(0xFF7272));
      grid.add(new HoverArea(0xFFFAFA));
      grid.add(new HoverArea(0xFFB599));
      grid.add(new HoverArea(0xD9C3B7));
      grid.add(new HoverArea(0xFEEEE1));
      grid.add(new HoverArea(0xFFCC99));
      grid.add(new HoverArea(0xFFF2E2));
      grid.add(new HoverArea(0xEDECEA));
      grid.add(new HoverArea(0xFFF49A));
      grid.add(new HoverArea(0xFFFDDE));
      grid.add(new HoverArea(0xE9FBA6));
      grid.add(new HoverArea(0xE4FFAE));
      grid.add(new HoverArea(0xBEFE9D));
      grid.add(new HoverArea(0xDDFFDD));
      grid.add(new HoverArea(0x64FF91));
      grid.add(new HoverArea(0xBCEFD6));
      grid.add(new HoverArea(0x99FFEB));
      grid.add(new HoverArea(0xB1F2EC));
      grid.add(new HoverArea(0x7FFDF5));
      grid.add(new HoverArea(0xC9FFFD));
      grid.add(new HoverArea(0xC6EAEA));
      grid.add(new HoverArea(0xD7EFF6));
      grid.add(new HoverArea(0x9DE1FF));
      grid.add(new HoverArea(0xC0E0FD));
      grid.add(new HoverArea(0xC8CDF0));
      grid.add(new HoverArea(0xADADEB));
      grid.add(new HoverArea(0xC7BEFF));
      grid.add(new HoverArea(0xD5A9FF));
      grid.add(new HoverArea(0xF1BBFF));
      grid.add(new HoverArea(0xFF77FF));
      grid.add(new HoverArea(0xFB7E81));
      grid.add(new HoverArea(0xE32636));
      add(grid, BorderLayout.CENTER);
    }

    @Override
    public boolean isFocusable() {
      return true;
    }

    @Override
    public Dimension getPreferredSize() {
      return new Dimension(100, 150);
    }

    @Override
    protected void paintComponent(Graphics g) {
      g.setColor(Color.white);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(Color.darkGray);
      g.drawLine(0, 0, 100, 100);
    }
  }

  class HoverArea extends JComponent {

    String text;
    Color color;
    /**
     * True while the mouse is over this cell; it turns on the hover outline.
     */
    boolean in = false;

    HoverArea(String text) {
      this(text, Color.white);
    }

    HoverArea(Color color) {
      this(null, color);
    }

    HoverArea(int rgb) {
      this(null, new Color(rgb));
    }

    HoverArea(String text, Color color) {
      this.text = text;
      this.color = color;
      addMouseListener(new MouseAdapter() {

        @Override
        public void mouseEntered(MouseEvent e) {
          in = true;
          repaint();
        }

        @Override
        public void mouseExited(MouseEvent e) {
          in = false;
          repaint();
        }

        @Override
        public void mousePressed(MouseEvent e) {
          // setColor resolves to the enclosing square's method, since HoverArea has none; the
          // palette is hidden first so it is gone before listeners run.
          pal.setVisible(false);
          setColor(HoverArea.this.color);
          fireActionPerformed();
        }
      });
    }

    @Override
    protected void paintComponent(Graphics g) {
      g.setColor(color == null ? Color.white : color);
      g.fillRect(0, 0, getWidth(), getHeight());
      if (text != null) {
        g.setFont(g.getFont().deriveFont(Font.PLAIN, 9.0f));
        g.setColor(Color.darkGray);
        // Centers the label: x is half the spare width, and the baseline is (height + ascent -
        // descent) / 2, for example (16 + 9 - 2) / 2 = 11.
        g.drawString(text, (getWidth() - g.getFontMetrics(g.getFont()).stringWidth(text)) / 2,
            (getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
      }
      if (in) {
        g.setColor(Color.darkGray);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
      }
    }

    @Override
    public Dimension getPreferredSize() {
      return new Dimension(16, 16);
    }
  }
}
