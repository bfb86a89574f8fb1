/*
 * A bold text field bound to one FlexField. It loads and stores its text in a play's field at that
 * FlexField's slot.
 */
package com.wellarel.fastdraw;

import com.wellarel.commons.ui.editor.UndoRedoManager;
import com.wellarel.fastdraw.drawing.Play;

import java.awt.Font;

import javax.swing.JTextField;

public class FlexFieldInstance extends JTextField {
  FlexField field;

  /**
   * The field's width is used as the column count. The field is also registered for undo and redo.
   */
  public FlexFieldInstance(FlexField field) {
    super(field.getWidth());
    this.field = field;

    UndoRedoManager.register(this);
    setFont(getFont().deriveFont(Font.BOLD));
  }

  public FlexField getField() {
    return field;
  }

  /**
   * A null play clears the field instead of reading.
   */
  public void load(Play play) {
    if (play != null)
      setText(play.getField(field.getSlot()));
    else
      setText("");
  }

  public void store(Play play) {
    play.setField(getText(), field.getSlot());
  }

  /**
   * Writes back only when the trimmed text differs from the play's value, so an unchanged play is
   * not rewritten.
   */
  public void flush(Play play) {
    if (play != null) {
      // Must store if changed
      if (!play.getField(field.getSlot()).equals(getText()))
        store(play);
    }
  }

  /**
   * Trims the text, so load, store and flush all work with values that have no leading or trailing
   * spaces.
   */
  public String getText() {
    return super.getText().trim();
  }
}
