/*
 * Provides a combo box with a flat look. Every constructor routes through buildUI, which installs
 * FlatComboBoxUI, allows up to 30 visible popup rows and sets a renderer that paints each row as
 * plain text on a flat background. The two public static colors are read at paint time, so
 * changing them affects every instance.
 */
package com.wellarel.fastdraw.util;

import com.wellarel.commons.ui.Rendering;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class FlatComboBox extends JComboBox {

  public FlatComboBox() {
    buildUI();
  }

  public FlatComboBox(ComboBoxModel model) {
    super(model);
    buildUI();
  }

  public FlatComboBox(Object[] items) {
    super(items);
    buildUI();
  }

  public FlatComboBox(Vector<?> items) {
    super(items);
    buildUI();
  }

  private void buildUI() {
    setUI(new FlatComboBoxUI());
    setMaximumRowCount(30);
    setRenderer(new CellRenderer());
  }

  public static Color backgroundColor = new Color(238, 238, 238);

  public static Color selectionColor = new Color(163, 184, 204);

  /**
   * One component is reused for every cell: getListCellRendererComponent only records the text and
   * state and returns itself, and paintComponent draws from those fields.
   */
  class CellRenderer extends JComponent implements ListCellRenderer {

    String text;

    boolean isSelected;

    boolean cellHasFocus;

    @Override  
    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
      // A null value makes toString throw, which is caught so the cell shows an empty string.
      try {
        text = value.toString();
      } catch (Exception e) {
        text = "";
      }
      setOpaque(true);
      this.isSelected = isSelected;
      this.cellHasFocus = cellHasFocus;
      return this;
    }

    @Override  
    protected void paintComponent(Graphics g) {
      Rendering.push(g, Rendering.normalRenderingHints);
      g.setColor(isSelected ? selectionColor : backgroundColor);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(Color.darkGray);
      FontMetrics fm = getFontMetrics(getFont());
      // The baseline centers the ascent vertically and then lifts it by 2; for a 20-pixel row with
      // ascent 12 that is (20 + 12) / 2 - 2 = 14.
      g.drawString(text, 1, (getHeight() + fm.getAscent()) / 2 - 2);
      Rendering.pop(g);
    }

    @Override  
    public Dimension getPreferredSize() {
      FontMetrics fm = getFontMetrics(getFont());
      // Width fits the text exactly and height adds 2 pixels to the font height.
      return new Dimension(fm.stringWidth(text), fm.getHeight() + 2);
    }
  }
}
