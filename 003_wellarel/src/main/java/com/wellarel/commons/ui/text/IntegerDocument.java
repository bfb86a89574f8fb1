package com.wellarel.commons.ui.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that takes digits only.
 */
@SuppressWarnings("serial")
public class IntegerDocument extends PlainDocument {

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // Only the inserted string is tested; no sign is accepted, so the value is never negative.
        if (str != null && str.matches("[0-9]*"))
            super.insertString(offs, str, a);
    }

    /**
     * The number entered, 0 when the field is empty (or too large).
     */
    public int getValue() {
        try {
            // Leading zeros are accepted: "007" gives 7.
            return Integer.parseInt(getText(0, getLength()));
        } catch (Exception e) {
            return 0;
        }
    }
}
