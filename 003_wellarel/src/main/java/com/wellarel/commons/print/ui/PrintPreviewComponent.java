/*
 * Draws one page of a Printer's layout at the editor's zoom level for on-screen preview. Page size
 * comes from the printer's template in points, and getScale turns points into screen pixels for
 * both getPreferredSize and paintComponent. Layout runs lazily when pages are missing. It runs
 * directly in setPrinter and showPage while the component is showing; otherwise paintComponent
 * asks the editor to rebuild the preview.
 */
package com.wellarel.commons.print.ui;

import com.wellarel.commons.print.PrintPreviewEditor;
import com.wellarel.commons.print.engine.Printer;
import com.wellarel.commons.ui.Rendering;
import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class PrintPreviewComponent extends JComponent {
  private Printer printer;

  private boolean rebuildingPreview;

  int pageNumber = 1;

  PrintPreviewEditor editor;

  public PrintPreviewComponent(PrintPreviewEditor editor) {
    this.editor = editor;
  }

  /**
   * Template width in points divided by 72 gives inches; with no printer or template, the
   * exception path falls back to 8.5 by 11 inches.
   */
  public float getPageWidth() {
    try {
      return printer.getTemplate().pagewidth.intValue() / 72f;
    } catch (Exception ex) {
      return 8.5f;
    }
  }

  public float getPageHeight() {
    try {
      return printer.getTemplate().pageheight.intValue() / 72f;
    } catch (Exception ex) {
      return 11f;
    }
  }

  /**
   * Converts the inch sizes back to points and uses the whole page as the imageable area, so
   * layout and painting share one page geometry that follows whichever printer is set.
   */
  PageFormat pageformat = new PageFormat() {
    @Override
    public double getWidth() {
      return getPageWidth() * 72.0;
    }

    @Override
    public double getHeight() {
      return getPageHeight() * 72.0;
    }

    @Override
    public double getImageableWidth() {
      return getWidth();
    }

    @Override
    public double getImageableHeight() {
      return getHeight();
    }

    @Override
    public double getImageableX() {
      return 0;
    }

    @Override
    public double getImageableY() {
      return 0;
    }
  };

  public void setPrinter(Printer printer) {
    this.printer = printer;
    pageNumber = 1;
    if (printer == null) {
      return;
    }

    revalidate();
    // Layout happens here only while the component is on screen; otherwise pages stay null until
    // paintComponent asks the editor to rebuild.
    if (printer.getPages() == null && isShowing()) {
      layoutPages();
    }
  }

  private void layoutPages() {
    try {
      printer.layoutPages(pageformat);
    } catch (Exception ex) {
      new UnhandledExceptionHandler().uncaughtException(ex);
    }
  }

  public Printer getPrinter() {
    return printer;
  }

  public void showPage(int requestedNumber) {
    if (printer == null) {
      return;
    }

    if (printer.getPages() == null && isShowing()) {
      layoutPages();
    }

    // Clamps into 1 to the page count: with 5 pages, a request of 9 shows 5 and a request of 0
    // shows 1. With no pages the result is 1.
    pageNumber = Math.max(1, Math.min(requestedNumber, getPageCount()));
    setSize(getPreferredSize());
    revalidate();
    repaint();
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public int getPageCount() {
    try {
      return printer.getPages().size();
    } catch (NullPointerException e) {
      return 0;
    }
  }

  public Dimension getPreferredSize() {
    float scale = getScale();
    return new Dimension((int) (pageformat.getWidth() * scale), (int) (pageformat
        .getHeight() * scale));
  }

  public float getScale() {
    float zoom = this.editor.getZoom();
    // Pixels per point: at 96 dpi and zoom 100 the scale is 96 / 72 = 1.33, so a 612 point wide
    // page is 816 pixels wide.
    return Toolkit.getDefaultToolkit().getScreenResolution() * (zoom) / (float) 100 / 72f;
  }

  public void paintComponent(Graphics g) {
    if (printer == null) {
      return;
    }
    Rendering.push(g, Rendering.fractionalRenderingHints);

    Graphics2D g2d = (Graphics2D) g;
    float scale = getScale();
    g2d.scale(scale, scale);
    g2d.setColor(Color.white);
    g2d.fill(new Rectangle2D.Double(0, 0, pageformat.getWidth(), pageformat.getHeight()));
    g2d.setColor(Color.BLACK);
    try {
      // The flag lets only the first repaint that finds no pages schedule rebuildPreview. Later
      // repaints wait until pages exist, which resets the flag and prints the zero-based page
      // pageNumber - 1.
      synchronized (this) {
        if (printer.getPages() == null) {
          if (!rebuildingPreview) {
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                PrintPreviewComponent.this.editor.rebuildPreview();
              }
            });
          }
          rebuildingPreview = true;
        } else {
          rebuildingPreview = false;
          printer.print(g2d, pageformat, pageNumber - 1);
        }
      }
    } catch (Exception e) {
      UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
      uh.uncaughtException(e);
    }

    Rendering.pop(g);
  }
}
