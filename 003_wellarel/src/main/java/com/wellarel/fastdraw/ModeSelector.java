/*
 * Shows a fixed strip of three image tabs (draw, playbook and preview) and turns mouse presses
 * into calls that switch the application's UI mode, while Ctrl key shortcuts open debugging
 * windows or export a frame. A press on a tab asks the controller's UI to show that mode and then
 * repaints. The strip draws the highlighted or dimmed image for each tab from the stored selected
 * index, which callers set through setSelectedTab.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.Commons;
import com.wellarel.commons.datatree.DataTreeViewer;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.JVMHeapMonitor;
import com.wellarel.commons.util.Resources;
import com.wellarel.commons.util.SVGWriter;
import com.wellarel.fastdraw.drawing.FrameEditor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * The mode selector menu.
 */
public class ModeSelector extends JComponent
{

  private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.wellarel.fastdraw.FastDraw");

  /* ----------------------------------------------- GUI Components ------------------------------------------------ */
  private int selectedIndex = 0;

  public static final int TABWIDTH = 140;
  public static final int TABHEIGHT = 68;

  public static final int DRAW_MODE = 0;
  public static final int PLAYBOOK_MODE = 1;
  public static final int PREVIEW_MODE = 2;

  private static final int TABCOUNT = 3;

  /**
   * Holds two images per tab: index 2*i is the highlighted image for tab i and 2*i+1 is the dimmed
   * one, so the order here must follow the mode constants.
   */
  private Image icons[] = {
      Resources.createImage("icons/drawtab68x140.png"),
      Resources.createImage("icons/drawtab68x140_off.png"),
      Resources.createImage("icons/playbooktab68x140.png"),
      Resources.createImage("icons/playbooktab68x140_off.png"),
      Resources.createImage("icons/previewtab68x140.png"),
      Resources.createImage("icons/previewtab68x140_off.png")
  };

  /* ------------------------------------------------ Instantiation ------------------------------------------------ */

  public ModeSelector()
  {
    addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        // Takes keyboard focus so that processKeyEvent receives the Ctrl shortcuts after the strip
        // is clicked.
        requestFocus();

        // Integer division maps the x coordinate to a tab, for example x=300 gives 300/140 = 2,
        // the preview tab; x of 420 or more gives 3, which matches no case and only repaints.
        switch (e.getX() / TABWIDTH)
        {
          case DRAW_MODE:
            FastDrawController.getUI().showPlayEditor(false);
            break;
          case PLAYBOOK_MODE:
            FastDrawController.getUI().showPlaybookEditor(false);
            break;
          case PREVIEW_MODE:
            FastDrawController.getUI().showPreview(false);
            break;
        }

        repaint();
      }
    });
  }

  /* ---------------------------------------------- Utility Methods ------------------------------------------------ */

  public int getSelectedTab()
  {
    return selectedIndex;
  }

  /**
   * Accepts only 0 to TABCOUNT-1 and does not repaint, so the new highlight appears on the next
   * paint.
   */
  public void setSelectedTab(int index)
  {
    if (index < 0 || index >= TABCOUNT)
      throw new IllegalArgumentException();
    selectedIndex = index;
  }

  /* ------------------------------------------ JComponent Overrides ----------------------------------------------- */

  public Dimension getPreferredSize()
  {
    // Three tabs side by side give 420 by 68 pixels.
    return new Dimension(TABWIDTH * 3, TABHEIGHT);
  }

  protected void paintComponent(Graphics g)
  {
    Rendering.push(g, Rendering.normalRenderingHints);
    g.setFont( g.getFont().deriveFont(Font.BOLD) );
    int w = TABWIDTH;

    for (int i = 0; i < 3; i++)
    {
      // Picks the highlighted image when i is the selected tab and centres it in a 140-pixel slot
      // 10 pixels from the top; with selectedIndex 1 the images drawn are icons[1], icons[2] and
      // icons[5].
      g.drawImage(icons[2 * i + (i == selectedIndex ? 0 : 1)], i * w + (TABWIDTH - icons[i].getWidth(null)) / 2, 10, null);
    }

    // Pairs with the push above, so every paint leaves the graphics state as it found it.
    Rendering.pop(g);
  }

  /**
   * Only Ctrl key presses are handled here; any other Ctrl key press is consumed without reaching
   * super, while all other events keep their default handling.
   */
  protected void processKeyEvent(KeyEvent e)
  {
    // Ctrl+D / Ctrl+M / Ctrl+S open developer tools
    if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0 && e.getID() == KeyEvent.KEY_PRESSED)
    {
      switch (e.getKeyCode())
      {
        case KeyEvent.VK_M:
          new JVMHeapMonitor( Commons.getAppFrame() );
          break;
        case KeyEvent.VK_D:
          new DataTreeViewer(FastDrawController.getUI().getFrame(), "Internal Data", Project.getCurrent().getDatatree());
          break;
        case KeyEvent.VK_S:
        {
          try
          {
            // Writes frame.svg into the working directory, rendering the current frame with the
            // current play editor's render properties.
            SVGWriter svgWriter = new SVGWriter( new File( System.getProperty("user.dir"), "frame.svg" ) );
            FrameEditor.getCurrent().render( svgWriter.getGraphics(), FastDrawController.currentPlayEditor().renderProps);
            svgWriter.close();
          }
          catch (IOException e1)
          {
            // If writing fails, the stack trace is printed and close is not reached.
            e1.printStackTrace();
          }
        }
      }
    }
    else
      super.processKeyEvent(e);
  }
}
