package com.wellarel.fastdraw.util;

import com.wellarel.commons.ui.GraphicsUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Displays a JTextField at a predefined position with a predefined alignment. An ActionListener
 * can be registered on this component to receive notice when text is entered. Currently this
 * component only supports CENTER and LEFT justified text.
 * <p>
 * When an entry is completed, you should override the 
 * {@link #textChanged(String text)}
 * <p>
 * This component consists of a borderless and non-opaque JTextField added to the LayeredPane of
 * the JRootPane of the enclosing JFrame. It will not pack/size frames. A JFrame must be an ancestor
 * of the comp used in the constructor.
 */
public abstract class JPopupTextField extends JTextField {

  /**
   * @param initialText   The initial text that should be placed in this component.
   * @param maxLength     The maximum allowable number of entries.
   * @param font          The font. Use null to use the default font.
   * @param uppercase     Pass true to force all characters to be uppercase
   * @param comp          The component which this text field is to be placed over (positioned
   *                      relative to)
   * @param x             The x position relative to the comp
   * @param y             The y position relative to the comp
   * @param alignment     CENTER or LEFT
   */
  public JPopupTextField(String initialText, final int maxLength, Font font,
      final boolean uppercase, final JComponent comp, int x, int y, int alignment) {
    // Sets the preferred width one column wider than maxLength. The width is measured before any
    // text is set.
    super(maxLength + 1);

    if (font != null) {
      setFont(font);
    }
    setBorder(null);
    setHorizontalAlignment(alignment);

    JRootPane root =
        GraphicsUtil.getComponentAncestor(JRootPane.class, comp);
    // Converts the comp-relative x, y into root-pane coordinates through screen positions, so comp
    // must be showing. For example, comp at 200,150, root at 100,100, x 40, y 20 and a 60x20 field
    // centered give 110,60.
    Point compLoc = comp.getLocationOnScreen();
    Point frameLoc = root.getLocationOnScreen();
    Dimension d = getPreferredSize();
    if (alignment == CENTER) {
      setBounds(compLoc.x + x - frameLoc.x - d.width / 2, compLoc.y + y - frameLoc.y - d.height
          / 2, d.width, d.height);
    } else if (alignment == LEFT) {
      // Clips the width at comp's right edge. For example, comp width 100, x 70 and preferred 50
      // give width 30.
      if (x + d.width > comp.getWidth()) {
        d.width = comp.getWidth() - x; // Scale back the text field's preferred size
      }
      setBounds(compLoc.x + x - frameLoc.x, compLoc.y + y - frameLoc.y - d.height / 2, d.width,
          d.height);
    } else {
      throw new UnsupportedOperationException("Only supported CENTER and LEFT alignment");
    }

    // Index 0 puts the field in front of everything else in the popup layer.
    root.getLayeredPane().add(this, JLayeredPane.POPUP_LAYER, 0);
    root.setOpaque(false);
    root.getLayeredPane().setOpaque(false);
    setOpaque(false);

    setDocument(new PlainDocument() {

      @Override
      public void insertString(int offset, String str, AttributeSet attr)
          throws BadLocationException {
        if (str == null) {
          return;
        }
        // An insert that would exceed maxLength is dropped whole, not cut. For example, pasting 5
        // characters into 8 of 10 adds nothing.
        if (getLength() + str.length() <= maxLength) {
          super.insertString(offset, uppercase ? str.toUpperCase() : str, attr);
        }
      }

    });
    addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {
        try {
          // Once the field is removed, getParent() is null and this throws. When Enter or Escape
          // has already removed it, the later focus loss returns here, and textChanged runs at
          // most once.
          getParent().remove(JPopupTextField.this);
        } catch (Exception ex) {
          return;
        }
        textChanged(getText());
        // Repaint the enclosing frame
        GraphicsUtil.getComponentAncestor(Frame.class, comp).repaint();
      }
    });
    addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Remove this component and report the text
        try {
          getParent().remove(JPopupTextField.this);
        } catch (Exception ex) {
          return;
        }
        textChanged(getText());
        // Repaint the enclosing frame
        GraphicsUtil.getComponentAncestor(Frame.class, comp).repaint();
      }
    });
    addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {
        // Escape removes the field without calling textChanged, so the edit is discarded.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          // Cancel and remove this component
          try {
            getParent().remove(JPopupTextField.this);
          } catch (Exception ex) {
            return;
          }
          // Repaint the enclosing frame
          GraphicsUtil.getComponentAncestor(Frame.class, comp).repaint();
        }
      }
    });

    // Runs after setDocument, so the initial text also passes the length limit and the uppercase
    // rule.
    setText(initialText);
    selectAll();

    // Request focus
    requestFocus();
  }

  /**
   * Soon as the text in this pop up field is complete, this method is called. Override new rules
   * for what happens next.
   *
   * @param text The complete text in the field.
   */
  public abstract void textChanged(String text);
}
