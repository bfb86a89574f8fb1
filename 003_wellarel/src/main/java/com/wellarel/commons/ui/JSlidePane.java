package com.wellarel.commons.ui;

import com.wellarel.commons.icons.Icons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/***************************************************************************
 * A panel with simple up/down (or left/right) buttons for a component that
 * is longer or wider than will display in the available space. The view can
 * also be slid with the mouse wheel. The buttons are only shown when needed.
 */
public class JSlidePane extends JComponent
{
  private JButton up = new JButton(Icons.getImageIcon("arrow_up_11.png"));
  private JButton down = new JButton(Icons.getImageIcon("arrow_down_11.png"));
  protected JViewport viewport;
  /**
   * Stays true and is never read here.
   */
  private boolean wheelScrollState = true;

  /**
   * Creates an empty slide pane that will scroll vertically.
   */
  public JSlidePane()
  {
    // An empty pane; a view can be set later with setViewportView.
    this(null);
  }
  
  /**
   * Creates a slide pane with the specified component displayed in the
   * pane that will scroll vertically.
   * 
   * @param view The component displayed in this slide panel.
   */
  public JSlidePane(Component view)
  {
    this(view, false);
  }
  
  /**
   * Creates a slide pane with the specified component displayed in the
   * pane that will scroll along a provided axis (horizontal or vertical).
   * @param view The component displayed in this slide panel.
   * @param horizontal if true slides right/left otherwise up/down.
   */
  public JSlidePane(Component view, boolean horizontal)
  {
    this.horizontal = horizontal;
    setLayout(new BorderLayout(8,8));
    setViewport(createViewport());
    if (view != null) setViewportView(view);
    // Each button slides 100 pixels per step, every 50 milliseconds while held, after a first step
    // and a 500 millisecond pause.
    up.addMouseListener(new SlideListener(50, -100));
    down.addMouseListener(new SlideListener(50, 100));
    if (horizontal)
    {
      up.setIcon(Icons.getImageIcon("left_arrow.png"));
      down.setIcon(Icons.getImageIcon("right_arrow.png"));
      up.setMargin(new Insets(5,0,5,0));
      down.setMargin(new Insets(5,0,5,0));
      add(up, BorderLayout.WEST);
      add(down, BorderLayout.EAST);
    }
    else
    {
      add(up, BorderLayout.NORTH);
      add(down, BorderLayout.SOUTH);
    }
    addMouseWheelListener(wheelListener);
    addComponentListener(resizeListener);
    setOpaque(true);
  }

  
  /**
   * As a validate root, revalidation inside the view stops at this pane instead of spreading to
   * its ancestors.
   */
  public boolean isValidateRoot()
  {
    return true;
  }

  
  protected JViewport createViewport()
  {
    return new JViewport();
  }


  /**
   * Returns the JViewport child of this <code>JSlidePane</code>,
   * which contains the view being slid.
   * 
   * @return the viewport for this slide pane
   */
  public JViewport getViewport()
  {
    return viewport;
  }

  
  private int viewMax = 0;
  private boolean horizontal = false;

  public boolean isHorizontal() 
  {
    return horizontal;
  }


  protected void paintComponent(Graphics g)
  {
    g.setColor(getBackground());
    g.fillRect(0,0,getWidth(), getHeight());
  }

  /**
   * Sets the viewport. A non-null viewport is added to the center of this
   * pane, with a ChangeListener that updates the slide range and shows or
   * hides the buttons. If the new viewport is null, the old one is removed.
   * 
   * @param viewport The new viewport
   */
  public void setViewport(JViewport viewport)
  {
    JViewport old = getViewport();    
    this.viewport = viewport;
    if (viewport != null)
    {
      add(viewport, BorderLayout.CENTER);
      viewport.addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          try
          {
            // The slide range is how far the view is larger than the viewport; it is zero or
            // negative when the view fits, and falls back to 0 when there is no view yet.
            viewMax = horizontal 
              ? (getViewport().getView().getSize().width - getViewport().getWidth())
              : (getViewport().getView().getSize().height - getViewport().getHeight());
          }
          catch (Exception e1)
          {
            viewMax = 0;
          }
          // Runs on every viewport change, so the buttons follow changes to the view's size.
          showButtons(viewMax > 0);
        }
      });
    }
    else if (old != null)
    {
      // Removes the old viewport only when clearing; a new non-null viewport is added without
      // removing the previous one.
      remove(old);
    }
    
    revalidate();
    repaint();
  }  


  /**
   * Sets the component displayed in the viewport of this <code>JSlidePane</code>,
   * creating a viewport first if there is none.
   * 
   * @param view The component to display
   */
  public void setViewportView(Component view)
  {
    if (getViewport() == null)
      setViewport(createViewport());
    getViewport().setView(view);
  }


  class SlideListener extends MouseAdapter
  {
    long delay;
    int dy;
    volatile boolean running;

    SlideListener(long delay, int dy)
    {
      this.delay = delay;
      this.dy = dy;
    }

    private Runnable doSlideStep = new Runnable()
    {
      public void run()
      {
        Point p = getViewport().getViewPosition();
        if (horizontal)
          p.x = Math.min(Math.max(0, p.x + dy), viewMax);
        else
          p.y = Math.min(Math.max(0, p.y + dy), viewMax);
        getViewport().setViewPosition(p);
      }
    };

    public void mousePressed(MouseEvent e)
    {
      running = true;
      new Thread()
      {
        public void run()
        {
          try
          {
            // invokeAndWait keeps the viewport work on the event thread and stops steps from
            // piling up faster than they are painted.
            SwingUtilities.invokeAndWait(doSlideStep);
            Thread.sleep(500, 0);
          }
          catch (InterruptedException e1){}
          catch (InvocationTargetException e1){}
          // Repeats until mouseReleased clears the volatile flag; each press starts its own
          // thread.
          while (running)
          {
            try
            {
              SwingUtilities.invokeAndWait(doSlideStep);
              Thread.sleep(delay, 0);
            }
            catch (InterruptedException e1)
            {
            }
            catch (InvocationTargetException e2)
            {
            }
          }
        }
      }.start();
    }

    public void mouseReleased(MouseEvent e)
    {
      running = false;
    }
  }

  MouseWheelListener wheelListener = new MouseWheelListener()
  {
    public void mouseWheelMoved(MouseWheelEvent e)
    {
      Point p = getViewport().getViewPosition();
      // Each wheel notch moves 25 pixels, the same direction as the rotation sign.
      int step = e.getWheelRotation() * 25;
      if (horizontal)
        p.x = Math.max(0, Math.min(p.x + step, viewMax));
      else
        p.y = Math.max(0, Math.min(p.y + step, viewMax));
      getViewport().setViewPosition(p);
    }
  };

  private ComponentListener resizeListener = new ComponentAdapter()
  {
    public void componentResized(ComponentEvent e)
    {
      Dimension size = getSize();
      // While the pane is not showing, the view size is taken as the pane's own size, so no
      // buttons are shown.
      Dimension viewSize = isShowing() && getViewport().getView() != null
        ? getViewport().getView().getSize()
        : size;
      boolean buttonsNeeded;
      if (isHorizontal())
      {
        buttonsNeeded = viewSize.width > size.width;
      }
      else
      {
        buttonsNeeded = viewSize.height > size.height;
      }
      showButtons(buttonsNeeded);
    }
  };


  private void showButtons(boolean buttonsNeeded)
  {
    // Acts only on a change, so the position is not reset on every call.
    if (buttonsNeeded != up.isVisible())
    {
      up.setVisible(buttonsNeeded);
      down.setVisible(buttonsNeeded);
      // The view is scrolled back to the start when the buttons disappear, so no part of it is
      // left out of reach.
      if (!buttonsNeeded)
        getViewport().setViewPosition(new Point(0, 0));
    }
  }
}
