package com.wellarel.commons.ui;

import com.wellarel.commons.ui.layout.LeftSideLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu whose popup contents are placed in a vertically scrolling panel, so that
 * menus taller than the display can still be used. Items must be
 * {@link JScrollableMenuItem}s, for example {@link ScrollableMenuItem}, rather
 * than <code>JMenuItem</code>s.
 */
public class JScrollMenu extends JMenu implements JScrollableMenuItem
{
  MenuPanel list = new MenuPanel(new LeftSideLayout(LeftSideLayout.TOP,0,true));
  JScrollPane scroll = new JScrollPane(list, 
                          ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

  protected static boolean isMac = System.getProperty("os.name").startsWith("Mac");

  /**
   * Default constructor
   */
  public JScrollMenu()
  {
    super();
    setup();
  }

  /**
   * Creates a menu with <code>text</code>
   * @param text the text for the menu.
   */
  public JScrollMenu(String text)
  {
    super(text);
    setup();
  }

  /**
   * Creates a menu with <code>action</code>
   * @param action the action for the menu.
   */
  public JScrollMenu(Action action)
  {
    super(action);
    setup();
  }

  /**
   * Creates a menu with <code>text</code> and the given tear-off flag.
   * @param text the text for the menu.
   * @param tearOff whether the menu can be torn off
   */
  public JScrollMenu(String text, boolean tearOff)
  {
    super(text, tearOff);
    setup();
  }

  /**
   * Basic setup, used by all constructors
   */
  private void setup()
  {
    // All items live in the panel inside this scroll pane, never directly in the popup, which is
    // why the add and remove methods below are redirected to the panel.
    getPopupMenu().add(scroll);
    scroll.setBorder(BorderFactory.createEmptyBorder());

    scroll.getVerticalScrollBar().setUnitIncrement(30);
    scroll.getVerticalScrollBar().setBlockIncrement(60);

    addMenuListener(new MenuListener()
    {
      public void menuSelected(MenuEvent e)
      {
        JPopupMenu popup = getPopupMenu();
        popup.setPreferredSize(null);
        Dimension d = popup.getPreferredSize();
        // Caps the popup height at 600 pixels; taller content scrolls instead of running off the
        // screen.
        d.height = Math.min(d.height, 600);
        popup.setPreferredSize(d);
      }

      public void menuDeselected(MenuEvent e)
      {
      }

      public void menuCanceled(MenuEvent e)
      {
      }
    });
  }


  /**
   * Adds the specified item to this menu. The item must also be a JComponent.
   * @param menuItem the item to add
   * @return the menu item added
   * @throws UnsupportedOperationException if the item is not a JComponent
   */
  public JScrollableMenuItem add(JScrollableMenuItem menuItem)
  {
    // The panel can only hold components, so an item that is not a JComponent is rejected rather
    // than cast.
    if (! (menuItem instanceof JComponent))
      throw new UnsupportedOperationException("a JScrollableMenuItem must also be a JComponent");
    
    this.list.add((JComponent)menuItem);
    return menuItem;
  }

  /**
   * Not supported; use {@link #add(JScrollableMenuItem)} instead.
   * @param menuItem the <code>JMenuItem</code> to add
   * @throws UnsupportedOperationException always
   */
  public JMenuItem add(JMenuItem menuItem)
  {
    // A plain JMenuItem would bypass the scroll panel's item handling, so it is always refused.
    throw new UnsupportedOperationException("must use JScrollableMenuItem instead of JMenuItem");
  }

  /**
   * Adds the specified component to this menu.
   * @param component the <code>Component</code> to add
   * @return the <code>Component</code> added
   * @throws UnsupportedOperationException if the component is a JMenuItem
   */
  public Component add(java.awt.Component component)
  {
    if (component instanceof JMenuItem)
      throw new UnsupportedOperationException("must use JScrollableMenuItem instead of JMenuItem");
    return list.add(component);
  }

  /**
   * Adds the specified component to this menu.
   * @param component the <code>Component</code> to add
   * @return the <code>Component</code> added
   * @throws UnsupportedOperationException if the component is a JMenuItem
   */
  public Component add(java.awt.Component component, int index)
  {
    if (component instanceof JMenuItem)
      throw new UnsupportedOperationException("must use JScrollableMenuItem instead of JMenuItem");
    return list.add(component,index);
  }


  /**
   * Creates a new menu item with the specified text and adds it to the end of this menu.
   * @param text the string for the menu item to add
   * @return null, as the added item is not a <code>JMenuItem</code>
   */
  public JMenuItem add(String text)
  {
    // Returns null because the created item is a button, not a JMenuItem; callers must not use the
    // result.
    list.add(new ScrollableMenuItem(text));
    return null;
  }

  /**
   * Creates a new menu item attached to the specified <code>Action</code>
   * object and appends it to the end of this menu.
   * @param action the <code>Action</code> for the menu item to add
   * @return null, as the added item is not a <code>JMenuItem</code>
   */
  public JMenuItem add(Action action)
  {
    list.add(new ScrollableMenuItem(action));
    return null;
  }

  /**
   * Appends a new separator at the end of the menu.
   */
  public void addSeparator()
  {
    list.add(new JPopupMenu.Separator());
  }

  /**
   * The count, lookup and remove methods work on the scroll panel, so they see the same items the
   * add methods put there.
   */
  public int getMenuComponentCount()
  {
    return list.getComponentCount();
  }

  public Component getMenuComponent(int i)
  {
    return list.getComponent(i);
  }

  public Component[] getMenuComponents()
  {
    return list.getComponents();
  }

  public void remove(JMenuItem item)
  {
    list.remove(item);
  }

  public void remove(int pos)
  {
    list.remove(pos);
  }

  public void remove(Component c)
  {
    list.remove(c);
  }

  public void removeAll()
  {
    list.removeAll();
  }

  /**
   * Shows or hides the popup menu.
   * When shown inside another JScrollMenu, the popup is placed next to this item.
   * On Mac the popup origin is corrected to keep it on screen, and the item
   * panel is appended to the current menu selection path.
   */
  public void setPopupMenuVisible(boolean visible)
  {
    if (visible && ! isPopupMenuVisible())
    {
      // A submenu inside another scroll menu is opened beside this item, overlapping it by 4
      // pixels.
      JScrollMenu parentMenu = GraphicsUtil.getComponentAncestor(JScrollMenu.class, this);
      if (parentMenu != null)
        setMenuLocation(getWidth() - 4, 0);
    }

    super.setPopupMenuVisible(visible);

    // The Mac correction runs after the popup is shown, because it needs the popup's on-screen
    // location and size.
    if (visible && System.getProperty("os.name").contains("Mac"))
    {
      Point p = getCorrectedPopupMenuOrigin();
      getPopupMenu().setLocation(p.x,p.y);
    }

    // Adding the panel to the selection path lets the menu selection manager route mouse and key
    // events to it, and on to the popup.
    if (visible)
    {
      // append the item panel to the selected menu path
      MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
      MenuElement[] newPath = new MenuElement[path.length + 1];
      System.arraycopy(path,0,newPath,0,path.length);
      newPath[newPath.length - 1] = list;
      MenuSelectionManager.defaultManager().setSelectedPath(newPath);
    }
  }

  private Point getCorrectedPopupMenuOrigin()
  {
    JPopupMenu popup = getPopupMenu();
    Dimension size = popup.getSize();
    Point origin = popup.getLocationOnScreen();
    Rectangle screenBounds = popup.getGraphicsConfiguration().getBounds();
    Insets insets = popup.getToolkit().getScreenInsets(popup.getGraphicsConfiguration());
    if (origin.y + size.height > screenBounds.y + screenBounds.height-insets.bottom)
    {
      // Moves the popup up by exactly its overhang; for example a popup at y 900, 300 high, on a
      // 1080 screen with a 40 pixel bottom inset moves up 160 to y 740.
      origin.y -= ((origin.y + size.height) - (screenBounds.y + screenBounds.height-insets.bottom));
    }
    return origin;
  }

/***********************************************************************/
  /**
   * Standard item for use on scrolling menus: a button painted like a
   * menu item, highlighted while the mouse hovers over it.
   */
  public static class ScrollableMenuItem extends JButton implements JScrollableMenuItem
  {
    boolean hover = false;

    public ScrollableMenuItem()
    {
      super();
      setup();
    }

    public ScrollableMenuItem(Icon icon)
    {
      super(icon);
      setup();
    }

    public ScrollableMenuItem(String text)
    {
      super(text);
      setup();
    }

    public ScrollableMenuItem(Action action)
    {
      super(action);
      setup();
    }

    public ScrollableMenuItem(String text, Icon icon)
    {
      super(text, icon);
      setup();
     }

     public ScrollableMenuItem(String text, int mnemonic)
     {
      super(text);
      setup();
    }

    private void setup()
    {
      // Not focusable, so clicking an item does not take focus away from the component the menu
      // was opened over.
      setFocusable(false);
      addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          // Closes the whole menu after a click, but only if the pointer is still over the item.
          if (hover)
          {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            hover = false;
          }
        }

        public void mouseEntered(MouseEvent e)
        {
          hover = true;
          repaint();
        }

        public void mouseExited(MouseEvent e)
        {
          hover = false;
          repaint();
        }
      });
    }

    private final static Color HIGHLIGHT = new Color(0xA3B8CC);

    /**
     * Label used to paint the text and icon of the menu items.
     */
    private static class JPLabel extends JLabel
    {
      private JPLabel()
      {
        super();
        setBorder(BorderFactory.createEmptyBorder(2,8,2,8));
      }

      public void paintComponent(Graphics g)
      {
        super.paintComponent(g);
      }
    }

    /**
     * One label shared by all items paints their text and icon; it is stateful, so it is only safe
     * to use on the event thread.
     */
    private static JPLabel painter = new JPLabel();

    public void paintComponent(Graphics g)
    {
      g.setColor(hover ? HIGHLIGHT : getBackground());
      g.fillRect(0,0,getWidth(), getHeight());
      g.setColor(getForeground());

      // The label takes this item's text and icon in getPreferredSize, so it must be sized just
      // before painting.
      painter.setSize(getPreferredSize());
      painter.paintComponent(g);
    }

    protected void paintBorder(Graphics g)
    {
    }

    public Dimension getPreferredSize()
    {
      painter.setText(getText());
      painter.setIcon(getIcon());
      Dimension d = painter.getPreferredSize();
      // Adds 20 pixels to the label's width as extra horizontal room.
      d.width += 20;
      return d;
    }
  }

/***********************************************************************/
  private class MenuPanel extends JPanel implements MenuElement
  {
    public MenuPanel(LayoutManager layout)
    {
      super(layout);
    }

    public Component getComponent()
    {
      return this;
    }

    public void processMouseEvent(MouseEvent event,MenuElement[] path,MenuSelectionManager manager)
    {
      JScrollMenu.this.getPopupMenu().processMouseEvent(event,path,manager);
    }

    public void processKeyEvent(KeyEvent event,MenuElement[] path,MenuSelectionManager manager)
    {
      JScrollMenu.this.getPopupMenu().processKeyEvent(event,path,manager);
    }

    public void menuSelectionChanged(boolean isIncluded)
    {
    }

    /**
     * No sub elements, so the selection manager treats the panel as the end of the path.
     */
    public MenuElement[] getSubElements()
    {
      return new MenuElement[0];
    }
  }
}
