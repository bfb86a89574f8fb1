/*
 * Shows a vertical column of tabs, one per added object, with each row as tall as the tab image
 * and labelled with the object's toString. Pressing a row selects it and notifies registered
 * ItemListeners. Dragging inside an enclosing JViewport scrolls the view, and both behaviours run
 * from the same press because two mouse listeners are installed. selectedIndex is shared by
 * painting, the selection getters, and add and remove, which keep it on the same or a neighbouring
 * tab. Selection through add, setSelectedIndex or setSelectedItem repaints but does not notify
 * listeners.
 */
package com.wellarel.fastdraw.util;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.MouseInputAdapter;

public class JLeftTabList extends JComponent implements ItemSelectable {

  private static ResourceBundle resourceBundle = ResourceBundle
      .getBundle("com.wellarel.fastdraw.util.Util");

  /**
   * Both images are loaded per instance from resources beside this class, and the unselected
   * image's height serves as the row height throughout.
   */
  Image imageTab = new ImageIcon(getClass().getResource("JLeftTab.png"), null).getImage();

  Image imageSelected = new ImageIcon(getClass().getResource("JLeftTabSelected.png"), null)
      .getImage();

  static final int margin = 3;

  private class Tab {

    Object object;

    @Override
    public String toString() {
      return object.toString();
    }
  }

  private ArrayList<Tab> tabs = new ArrayList<Tab>();

  private int selectedIndex = 0;

  public JLeftTabList() {
    addMouseListener(new MouseAdapter() {

      @Override
      public void mousePressed(MouseEvent e) {
        requestFocus();
        // The row is y divided by the row height after removing the top margin. With 30-pixel
        // rows, a press at y 68 gives 65 / 30 = 2, the third tab. A press inside the margin gives
        // a small negative y, which integer division truncates to row 0. tabs.get acts as the
        // bounds check: a row past the last tab throws before selectedIndex changes.
        int y = e.getY() - margin;
        try {
          tabs.get(y / imageTab.getHeight(null));
          selectedIndex = y / imageTab.getHeight(null);
          fireItemChanged();
        } catch (IndexOutOfBoundsException ioob) {
          // allow this to occur...
        }
        repaint();
      }
    });

    MouseInputAdapter mia = new MouseInputAdapter() {

      int dx, dy;

      Container c;

      @Override
      public void mouseDragged(MouseEvent e) {
        c = getParent();
        if (c instanceof JViewport) {
          JViewport jv = (JViewport) c;
          Point p = jv.getViewPosition();
          // Moves the view opposite to the pointer's movement since the press, so the content
          // follows the drag. The result is clamped first to 0 and then to the amount by which the
          // component exceeds the viewport.
          int newX = p.x - (e.getX() - dx);
          int newY = p.y - (e.getY() - dy);

          int maxX = getWidth() - jv.getWidth();
          int maxY = getHeight() - jv.getHeight();

          if (newX < 0) {
            newX = 0;
          }
          if (newX > maxX) {
            newX = maxX;
          }
          if (newY < 0) {
            newY = 0;
          }
          if (newY > maxY) {
            newY = maxY;
          }

          jv.setViewPosition(new Point(newX, newY));
        }
      }

      @Override
      public void mousePressed(MouseEvent e) {
        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        dx = e.getX();
        dy = e.getY();
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }

    };
    addMouseMotionListener(mia);
    addMouseListener(mia);

    ToolTipManager.sharedInstance().registerComponent(this);
  }

  @Override
  public String getToolTipText(MouseEvent me) {
    // The hint appears only when the list is taller than its parent, that is, when dragging is
    // needed to reach every tab. Registration with ToolTipManager is what makes Swing ask this
    // method.
    if (getHeight() > getParent().getHeight()) {
      return resourceBundle.getString("html.b.drag.up.or.down.to.see.all.teams");
    } else {
      return null;
    }
  }

  public Object[] getSelectedObjects() {
    // Unlike getSelectedItem, this throws when selectedIndex is out of range, for example on an
    // empty list.
    return new Object[] {tabs.get(selectedIndex).object};
  }

  public Object getItem(int index) {
    return tabs.get(index).object;
  }

  public Object getSelectedItem() {
    try {
      return tabs.get(selectedIndex).object;
    } catch (IndexOutOfBoundsException e) {
      return null;
    }
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public void setSelectedIndex(int selectedIndex) {
    // The index is not range-checked and no item event fires. The row's band is scrolled into
    // view; for example, index 2 with 30-pixel rows shows y 60 to 90.
    this.selectedIndex = selectedIndex;
    int h = imageTab.getHeight(null);
    scrollRectToVisible(new Rectangle(0, selectedIndex * h, 1, h));
    repaint();
  }

  public void setSelectedItem(Object ob) {
    // An object not in the list yields -1, so no tab is painted as selected and getSelectedItem
    // returns null.
    setSelectedIndex(indexOf(ob));
  }

  public void add(Object object) {
    for (int i = 0; i < tabs.size(); i++) {
      // Duplicates are detected by identity here, while indexOf and contains use equals; an object
      // already present is only selected.
      if (tabs.get(i).object == object) {
        setSelectedIndex(i);
        return;
      }
    }

    Tab t = new Tab();
    t.object = object;
    tabs.add(t);
    selectedIndex = tabs.size() - 1;
    repaint();
  }

  public void remove(Object object) {
    // The list holds Tab wrappers, so look up the wrapped object
    int index = indexOf(object);
    if (index >= 0) {
      tabs.remove(index);
      // Removing a tab above the selection shifts the index up by one. Removing the selected tab
      // or a later one keeps the index unless it falls off the end. For example, with three tabs
      // and the third selected, removing the third selects index 1, and an emptied list resets to
      // 0.
      if (index < selectedIndex) {
        selectedIndex--;
      } else if (selectedIndex >= tabs.size()) {
        selectedIndex = Math.max(0, tabs.size() - 1);
      }
    }
    repaint();
  }

  @Override
  public void removeAll() {
    // selectedIndex is left as it was.
    tabs.clear();
    repaint();
  }

  public int getTabCount() {
    return tabs.size();
  }

  public boolean contains(Object object) {
    for (Tab t : tabs) {
      if (t.object.equals(object)) {
        return true;
      }
    }
    return false;
  }

  public int indexOf(Object object) {
    for (int i = 0; i < tabs.size(); i++) {
      if (tabs.get(i).object.equals(object)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public Dimension getPreferredSize() {
    if (!isVisible()) {
      // A hidden list asks for no space. Otherwise the height is the rows plus both margins, so
      // four 30-pixel rows give 6 + 120 = 126.
      return new Dimension(0, 0);
    } else {
      return new Dimension(imageTab.getWidth(null), 2 * margin + imageTab.getHeight(null)
          * tabs.size());
    }
  }

  private EventListenerList listenerList = new EventListenerList();

  public void addItemListener(ItemListener l) {
    listenerList.add(ItemListener.class, l);
  }

  public void removeItemListener(ItemListener l) {
    listenerList.remove(ItemListener.class, l);
  }

  private void fireItemChanged() {
    if (tabs.size() == 0) {
      return;
    }

    Object[] listeners = listenerList.getListenerList();
    // EventListenerList stores class and listener pairs, so the loop steps by 2 and walks
    // backwards. This notifies the most recently added listener first, each with a new SELECTED
    // event for the current item.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ItemListener.class) {
        ((ItemListener) listeners[i + 1]).itemStateChanged(new ItemEvent(this, 0,
            tabs.get(selectedIndex).object, ItemEvent.SELECTED));
      }
    }
  }

  @Override
  protected void paintComponent(Graphics g) {
    g.setFont(g.getFont().deriveFont(Font.BOLD)); // ensuring bold font
    int h = imageTab.getHeight(null);
    for (int i = 0; i < tabs.size(); i++) {
      g.drawImage(i == selectedIndex ? imageSelected : imageTab, 0, margin + i * h, null);
      // The baseline sits at the row's bottom minus half the spare height and 1; for row 0 with
      // height 30 and max ascent 14 that is 3 + 30 - 8 - 1 = 24.
      g.drawString(tabs.get(i).toString(), 10, margin + (i + 1) * h
          - (h - g.getFontMetrics().getMaxAscent()) / 2 - 1);
    }
  }
}
